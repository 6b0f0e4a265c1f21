/*
 * Shows one article that arrives as JSON in the fragment arguments, or goes back to the home
 * screen if none can be read. onViewCreated parses the argument with Gson, then fills in the
 * image, title, HTML body and an optional source link. The host must be a DashboardActivity,
 * because every navigation casts the activity to it.
 */
package io.workout.fitnessapp.dashboard.ui.dashboard.article

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import io.workout.fitnessapp.R
import io.workout.fitnessapp.api.models.Article
import io.workout.fitnessapp.dashboard.DashboardActivity
import io.workout.fitnessapp.utils.BASE_URL
import io.workout.fitnessapp.utils.FRAGMENT_ARGUMENT
import kotlinx.android.synthetic.main.fragment_article.view.*

class ArticleFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_article, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument gives Gson a null string, which it turns into a null article, so
        // control goes to the not-found branch.
        val newArticle = Gson().fromJson(
            arguments?.getString(FRAGMENT_ARGUMENT),
            Article::class.java
        )

        if (newArticle == null) {
            Toast.makeText(
                requireContext(),
                getString(R.string.dashboard_article_error_not_found),
                Toast.LENGTH_LONG
            ).show()
            (activity as DashboardActivity).navigateTo(R.id.navigation_home)
        } else {
            // imageUrl is appended to BASE_URL, so it must be a path relative to that base; the
            // gray placeholder shows until the image loads.
            Glide.with(requireContext())
                .load(BASE_URL + newArticle.imageUrl)
                .placeholder(R.drawable.gray_background)
                .into(view.iv_article_image)

            view.tv_article_title.text = newArticle.title
            view.tv_article_content.text = HtmlCompat.fromHtml(newArticle.content, HtmlCompat.FROM_HTML_MODE_LEGACY)

            // A blank link hides the source view; otherwise a tap hands the link to whatever app
            // handles ACTION_VIEW.
            if (newArticle.originLink.isNotBlank()) {
                view.tv_article_source.setOnClickListener {
                    val viewIntent = Intent(Intent.ACTION_VIEW)
                    viewIntent.data = Uri.parse(newArticle.originLink)
                    Uri.parse(newArticle.originLink)
                    newArticle.originLink
                    startActivity(viewIntent)
                }
            } else {
                view.tv_article_source.visibility = View.GONE
            }
        }

        // The back button is wired in both branches, even after the not-found navigation has been
        // requested.
        view.btn_article_back.setOnClickListener {
            (activity as DashboardActivity).navigateTo(R.id.navigation_home)
        }
    }
}
