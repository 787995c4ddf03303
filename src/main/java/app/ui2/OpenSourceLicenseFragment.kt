/*
 * Shows the open-source license text from a raw resource and returns to the previous screen when
 * closed. readOpenSourceText reads the whole file on the thread that runs onCreateView and puts
 * the result straight into the text view. The close button pops this fragment from the parent
 * fragment manager's back stack.
 */
package app.ui2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.OpenSourceLicenseBinding
import app.log.Logger
import app.ui.AppGlobals
import com.galredor.edu4k.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class OpenSourceLicenseFragment : Fragment() {
    private var _binding: OpenSourceLicenseBinding? = null
    /**
     * Valid only while the view exists; it is set in onCreateView and cleared in onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = OpenSourceLicenseBinding.inflate(layoutInflater)

        binding.root.apply {
            isClickable = true
            isFocusable = true
        }

        binding.opensourceCloseBtn.setOnClickListener {
            onBackClicked()
        }

        binding.textView.text = readOpenSourceText()

        return binding.root
    }

    /**
     * readLine strips line terminators and each line gets a '\n' appended. So CRLF endings become
     * '\n' and the result always ends with a newline unless the file is empty. If an IOException
     * occurs mid-read, the stack trace is logged and the text read so far is returned.
     */
    private fun readOpenSourceText(): String {
        val opensourceText = StringBuilder()
        // InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android.
        val bufferedReader = BufferedReader(
            InputStreamReader(AppGlobals.appContext.resources.openRawResource(R.raw.opensource))
        )

        try {
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                opensourceText.append(line).append('\n')
            }
        } catch (e: IOException) {
            Logger.error(Log.getStackTraceString(e))
        } finally {
            // A failed close is ignored, and the text already collected is still returned.
            try {
                bufferedReader.close()
            } catch (e: IOException) {
                // No-op
            }
        }

        return opensourceText.toString()
    }

    private fun onBackClicked() {
        parentFragmentManager.popBackStack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        fun newInstance(): OpenSourceLicenseFragment {
            return OpenSourceLicenseFragment()
        }
    }
}
