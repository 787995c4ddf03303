/*
 * Shows a consent dialog whose WebView loads a photo or voice terms page chosen by agreeType, and
 * posts the user's Yes or No for courseCode through LocalDataHelper. onCreate inflates the binding
 * before resizing, wiring the buttons and loading the page, so binding is ready for all three. A
 * button press closes the dialog only after the post succeeds, and the answer stored in result
 * reaches the caller through callback when the dialog is dismissed.
 */
package app.localdata

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintSet
import app.databinding.TermsDialogBinding
import com.galredor.edu4k.R

class TermsDialog(
    context: Context,
    private val agreeType: String, // 동의서 구분
    private val courseCode: String,
    private val callback: (isAgree: Boolean, type: String) -> Unit,
) : Dialog(context) {

    private lateinit var binding: TermsDialogBinding
    /**
     * Starts as (false, "None"), so a dismiss before any successful post, such as a cancel,
     * reports no agreement.
     */
    private var result: Pair<Boolean, String> = Pair(false, AgreementType.None.toString())

    private val imageUrl: String =
        "https://cdn.example/school/contents/terms/Juniver_Terms_of_Service_01_photoImage.html"
    private val voiceUrl: String =
        "https://cdn.example/school/contents/terms/Juniver_Terms_of_Service_02_voice.html"

    private val imageUrlDev: String =
        "http://203.0.113.10/school/unity-contents/terms/Juniver_Terms_of_Service_01_photoImage.html"
    private val voiceUrlDev: String =
        "http://203.0.113.10/school/unity-contents/terms/Juniver_Terms_of_Service_02_voice.html"

    enum class AgreementType(val value: String) {
        None("None"),
        Y("Y"),
        N("N"),
    }

    enum class AgreementCode(val value: String) {
        SE401("SE401"),
        SE601("SE601"),
        SE426("SE426"),
        SE614("SE614"),
        SE620("SE620"),
    }

    enum class DialogImageType(val value: String) {
        IMAGE("IMAGE"),
        VOICE("VOICE"),
    }

    private fun adjustLayout() {
        val screenLayout = context.resources.configuration.screenLayout
        // Masking keeps only the size bits of screenLayout, which are then compared with LARGE and
        // XLARGE.
        val screenSize: Int = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            val constraintSet = ConstraintSet().apply { clone(binding.root) }
            val percentSum = 1.0F
            val widthPercent = 0.4F
            // Height is what remains of 1.0 after the width: 0.4 wide gives about 0.6 high;
            // smaller screens keep the layout's own sizes.
            val heightPercent = percentSum - widthPercent
            constraintSet.constrainPercentWidth(binding.contentView.id, widthPercent)
            constraintSet.constrainPercentHeight(binding.contentView.id, heightPercent)
            constraintSet.applyTo(binding.root)
        }
    }

    private fun setupViews() {
        binding.titleText.text = context.getString(R.string.social_popup_title_text)
        binding.yesButton.setOnClickListener { onYesClick(it) }
        binding.noButton.setOnClickListener { onNoClick(it) }
    }

    private fun onYesClick(view: View) {
        // Only a successful post stores the answer and closes; on failure the dialog stays open
        // with result unchanged, so the user can press again.
        LocalDataHelper.postSocialAgree(
            AgreementType.Y.value,
            courseCode,
        ) { isSuccess ->
            if (isSuccess) {
                result = Pair(isSuccess, AgreementType.Y.value)
                dismiss()
            }
        }
    }

    private fun onNoClick(view: View) {
        LocalDataHelper.postSocialAgree(
            AgreementType.N.value,
            courseCode,
        ) { isSuccess ->
            if (isSuccess) {
                // The Boolean is the post's success, so a successful No still reports (true, "N").
                result = Pair(isSuccess, AgreementType.N.value)
                dismiss()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webView = binding.webView
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true

        // Stays on the production photo page when agreeType is neither "IMAGE" nor "VOICE".
        var url: String = imageUrl

        if (agreeType == DialogImageType.IMAGE.value) {
            url = imageUrl
            // Through runIfNotRelease the development host replaces the production URL.
            AppUtils.runIfNotRelease {
                url = imageUrlDev
            }
        } else if (agreeType == DialogImageType.VOICE.value) {
            url = voiceUrl
            AppUtils.runIfNotRelease {
                url = voiceUrlDev
            }
        }

        webView.loadUrl(url)
        // A plain WebViewClient keeps links loading inside this WebView instead of handing them to
        // another app.
        webView.webViewClient = WebViewClient()
    }

    override fun dismiss() {
        super.dismiss()
        // Calls back after every dismiss, from a button or a cancel, with the last stored result.
        callback(result.first, result.second)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Full screen in both directions. The transparent background lets the
            // layout's own background show through.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TermsDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Runs after setContentView so binding.root is in place for the ConstraintSet clone.
        adjustLayout()
        setupViews()
        setupWebView()
    }

}
