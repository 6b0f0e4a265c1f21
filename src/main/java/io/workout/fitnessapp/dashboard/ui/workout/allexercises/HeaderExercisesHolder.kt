/*
 * Builds and wires the header row at the top of the exercise list: a search field, a clear button,
 * a personal-program button, the user avatar, today's date and a horizontal row of tags. The
 * constructor only looks up the views, and bind attaches every listener and creates a fresh
 * TagsAdapter each time it runs. Typing and tag taps both end in listener.searchQuery, which
 * receives the current text together with a tag, so the text and tag filters are combined by the
 * receiver. Navigation and avatar loading are handed to the same OnHeaderClickListener.
 */
package io.workout.fitnessapp.dashboard.ui.workout.allexercises

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mikhaellopez.circularimageview.CircularImageView

import io.workout.fitnessapp.R
import io.workout.fitnessapp.dashboard.model.local.data.Tag

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * listener is read each time an event fires, so reassigning it on this holder changes where later
 * events go.
 */
class HeaderExercisesHolder(inflater: LayoutInflater,
                            parent: ViewGroup,
                            var listener: OnHeaderClickListener?) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_all_exercises_header, parent, false)) {

    private var personalProgram: TextView? = null
    private var searchEdit: EditText? = null
    private var clearSearchEdit: ImageView? = null
    private var userAvatar: CircularImageView? = null
    private var currentDate: TextView? = null
    private var listTags: RecyclerView? = null

    init {
        personalProgram = itemView.findViewById(R.id.btn_workout_personal_program)
        searchEdit = itemView.findViewById(R.id.edit_exercise_query)
        clearSearchEdit = itemView.findViewById(R.id.iv_clear_exercise_query)
        userAvatar = itemView.findViewById(R.id.iv_exercise_avatar)
        currentDate = itemView.findViewById(R.id.workout_current_date)
        listTags = itemView.findViewById(R.id.list_exercises_tags)
    }

    fun bind(tags: List<Tag>) {

        searchEdit?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Enter counts only on key-down, while Back matches any action; both hide the
                // keyboard. Enter is consumed here; Back goes on, so the screen can still close.
                if (
                    (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                    || keyCode == KeyEvent.KEYCODE_BACK
                ) {
                    val imm = itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(itemView.applicationWindowToken, 0)
                    return keyCode != KeyEvent.KEYCODE_BACK
                }
                return false
            }
        })

        searchEdit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every edit and sends the whole current text together with whatever tag
                // the tag row reports as selected.
                listener?.searchQuery(s.toString(),
                    (listTags?.adapter as TagsAdapter).getSelectedTag())
            }
        })

        clearSearchEdit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Clearing a non-empty field also fires onTextChanged above, so a search with
                // empty text goes out before focus and the keyboard come back.
                searchEdit?.text?.clear()
                searchEdit?.requestFocus()
                val imm: InputMethodManager? = searchEdit?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT)
            }

        })

        personalProgram?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.navigateToPersonalProgram()

            }

        })

        // The holder does not load the avatar itself; the listener fills the view.
        listener?.updateUserAvatar(userAvatar)

        //Init date
        val currentDateString: String = SimpleDateFormat("d MMMM yyyy",
            Locale.getDefault()).format(Date())
        currentDate?.text = currentDateString

        //Init Quick Tags
        listTags?.layoutManager = LinearLayoutManager(itemView.context,
            LinearLayoutManager.HORIZONTAL,
            false)

        userAvatar?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.navigateToProfile()
            }

        })

        // Each bind installs a new TagsAdapter, and the tags are pushed into it right after;
        // tapping a tag asks it to select that tag.
        listTags?.adapter = TagsAdapter(object : OnTagClickListener {
            override fun click(tag: Tag) {
                val add = (listTags?.adapter as TagsAdapter).selectOneTag(tag)
                // A true result sends the current text filtered by the tapped tag, while false
                // sends the text alone and leaves tag at its default null.
                if (add) {
                    listener?.searchQuery(searchEdit?.text.toString(), tag)

                } else {
                    listener?.searchQuery(searchEdit?.text.toString())
                }
            }
        })
        (listTags?.adapter as TagsAdapter).updateTags(tags)

    }
}
