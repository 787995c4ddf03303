/*
 * Shows the settings list in a RecyclerView whose SettingsAdapter is given this fragment. The
 * key_unity argument decides what closing does. In unity mode it finishes the activity with
 * RESULT_OK and result_type "settings". Otherwise it pops the activity's supportFragmentManager
 * back stack. refreshAdapter redraws every row through notifyDataSetChanged.
 */
package app.ui2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ParentSettingBinding
import settings.SettingsAdapter

class SettingsListFragment : Fragment() {
    private var _binding: ParentSettingBinding? = null
    private val binding get() = _binding!!

    private var unityMode = false

    /**
     * Returns false until onCreateView has read the arguments.
     */
    fun isUnityMode(): Boolean {
        return unityMode
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Without arguments, unityMode keeps its false default.
        arguments?.let {
            unityMode = it.getBoolean("key_unity", false)
        }

        _binding = ParentSettingBinding.inflate(inflater)

        binding.root.apply {
            isClickable = true
            isFocusable = true
        }

        binding.parentsettingRecyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = SettingsAdapter(this@SettingsListFragment)
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set here, after onCreateView has assigned the binding.
        binding.parentSettingCloseBtn.setOnClickListener {
            onCloseClicked()
        }
    }

    private fun onCloseClicked() {
        if (unityMode) {
            activity?.let { act ->
                act.setResult(
                    Activity.RESULT_OK,
                    Intent().apply {
                        putExtra("result_type", "settings")
                    }
                )
            }
            // Both setResult and finish are skipped when the fragment has no activity.
            activity?.finish()
        } else {
            // This pops the activity's own fragment manager, not parentFragmentManager as the
            // other screens do, which matters only if this fragment is nested.
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Goes through binding, so it may be called only while the view exists; after onDestroyView it
     * throws.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshAdapter() {
        (binding.parentsettingRecyclerView.adapter)?.notifyDataSetChanged()
    }

    companion object {
        fun newInstance(): SettingsListFragment {
            return SettingsListFragment()
        }
    }
}
