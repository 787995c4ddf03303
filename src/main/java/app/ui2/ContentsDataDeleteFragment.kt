/*
 * Shows a confirmation screen for deleting content data. Cancel and close both pop this fragment
 * from the parent fragment manager's back stack. Confirm ends the hosting activity with RESULT_OK
 * and a result_type extra. That extra is "delete_unity" when the arguments set key_unity to true,
 * and "delete" otherwise.
 */
package app.ui2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.ContentsDataDeleteBinding

class ContentsDataDeleteFragment : Fragment() {
    private var _binding: ContentsDataDeleteBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because the backing field is null.
     */
    private val binding get() = _binding!!

    private var unityMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // newInstance sets no arguments, so an instance made that way stays in non-unity mode.
        arguments?.let {
            unityMode = it.getBoolean("key_unity", false)
        }

        _binding = ContentsDataDeleteBinding.inflate(layoutInflater)

        // A clickable, focusable root consumes touches so they do not reach views underneath this
        // screen.
        binding.root.apply {
            isClickable = true
            isFocusable = true
        }

        binding.cancelButton.setOnClickListener {
            onCancelClicked()
        }

        binding.closeButton.setOnClickListener {
            onCloseClicked()
        }

        binding.confirmButton.setOnClickListener {
            onDeleteConfirmed()
        }

        return binding.root
    }

    private fun onCancelClicked() {
        parentFragmentManager.popBackStack()
    }

    private fun onCloseClicked() {
        parentFragmentManager.popBackStack()
    }

    private fun onDeleteConfirmed() {
        // If the fragment is already detached, activity is null and confirming does nothing.
        activity?.let { act ->
            val intent = Intent().apply {
                putExtra(
                    "result_type",
                    if (unityMode) "delete_unity" else "delete"
                )
            }
            act.setResult(Activity.RESULT_OK, intent)
            act.finish()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        fun newInstance(): ContentsDataDeleteFragment {
            return ContentsDataDeleteFragment()
        }
    }
}
