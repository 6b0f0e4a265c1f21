/*
 * Draws a horizontal row of indicators, each a TextView showing a TextUtils glyph in the
 * font_awesome font. initTab rebuilds the row for a count and color. setSelection moves the
 * highlight by restyling the old and new indicator. An optional IndicatorAdapter swaps the plain
 * circles for completion, week-completion or invite glyphs.
 */
package io.workout.fitnessapp.onboarding.sweat.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import io.workout.fitnessapp.R

class IndicatorView: LinearLayout {

    companion object{
        private const val DEFAULT_TEXT_SIZE = 9
        const val DEFAULT_SPACING_DP = 7
    }

    var size: Int = DEFAULT_TEXT_SIZE
    var spacing = 0

    private val indicators = arrayListOf<TextView>()

    private var adapter: IndicatorAdapter? = null

    /**
     * Index of the highlighted indicator; setSelection restyles this one as unselected before
     * highlighting the new one.
     */
    private var position: Int = 0

    constructor(context: Context) : super(context){
        orientation = HORIZONTAL
        spacing = resources.getDimensionPixelSize(R.dimen.sw_indicator_space)
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet){
        orientation = HORIZONTAL
        spacing = resources.getDimensionPixelSize(R.dimen.sw_indicator_space)
    }
    constructor(
        context: Context,
        count: Int,
        color: Int
    ) : super(context) {
        orientation = HORIZONTAL
        spacing = resources.getDimensionPixelSize(R.dimen.sw_indicator_space)
        initTab(count, color)
    }

    fun setAdapter(indicatorAdapter: IndicatorAdapter){
        adapter = indicatorAdapter
    }

    /**
     * Resets selection to index 0 and restyles every indicator. Week completion puts a trophy on
     * all of them. Completion marks all as finished, with index 0 selected. Otherwise circles are
     * used. isFacebookInvite is not checked here.
     */
    fun refresh(){
        position = 0
        for(index in indicators.indices){
            adapter?.let {
                if(it.isWeekComplete()){
                    indicators[index].text = TextUtils.TROPHY
                }else if(adapter!!.isComplete()){
                    if(index == position){
                        indicators[index].text = TextUtils.FINISH_SELECT_INDICATOR
                    }
                    else{
                        indicators[index].text = TextUtils.FINISH_INDICATOR
                    }
                }else if(index == position){
                    indicators[index].text = TextUtils.SOLID_CIRCLE
                }else{
                    indicators[index].text = TextUtils.CIRCLE
                }
            } ?: run{
                if(index == position){
                    indicators[index].text = TextUtils.SOLID_CIRCLE
                }else{
                    indicators[index].text = TextUtils.CIRCLE
                }
            }
        }
    }

    /**
     * Clears old views first so repeated calls don't append. The space margin is 0 for the first
     * view and spacing afterwards, so count 3 with spacing 10 gives left margins 0, 10, 10.
     */
    fun initTab(count: Int, color: Int){
        indicators.clear()
        removeAllViewsInLayout()
        var space = 0
        for(i in 0 until count){
            val textView = TextView(context)
            textView.typeface = ResourcesCompat.getFont(context, R.font.font_awesome)
            textView.text = TextUtils.CIRCLE
            textView.setTextColor(color)
            textView.textSize = size.toFloat()
            val param = LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.MATCH_PARENT)
            param.leftMargin = space
            param.gravity = Gravity.CENTER_VERTICAL
            addView(textView, param)
            space = spacing
            indicators.add(textView)
        }
        requestLayout()
    }

    /**
     * Adapter states are checked in the order week complete, invite, complete, and the first true
     * one wins. An out-of-range i still unselects the old indicator, but position then stays
     * unchanged.
     */
    fun setSelection(i: Int){

        if(position >=0 && position < indicators.size){
            adapter?.let {
                if(adapter!!.isWeekComplete()){
                    indicators[position].text = TextUtils.TROPHY
                }else if(adapter!!.isFacebookInvite()){
                    indicators[position].text = TextUtils.INVITE_STAR
                }else if(adapter!!.isComplete()){
                    indicators[position].text = TextUtils.FINISH_INDICATOR
                }else{
                    indicators[position].text = TextUtils.CIRCLE
                }
            } ?: run {
                indicators[position].text = TextUtils.CIRCLE
            }
        }

        if(i >=0 && i < indicators.size) {
            adapter?.let {
                if(adapter!!.isWeekComplete()){
                    indicators[i].text = TextUtils.TROPHY
                }else if(adapter!!.isFacebookInvite()){
                    indicators[i].text = TextUtils.INVITE_STAR
                }else if(adapter!!.isComplete()){
                    indicators[i].text = TextUtils.FINISH_SELECT_INDICATOR
                }else{
                    indicators[i].text = TextUtils.SOLID_CIRCLE
                }
            } ?: run {
                indicators[i].text = TextUtils.SOLID_CIRCLE
            }
            position = i
        }
    }

    /**
     * Supplies the state that picks glyphs; it is read only when refresh or setSelection runs.
     */
    interface IndicatorAdapter{
        fun isComplete(): Boolean
        fun isWeekComplete(): Boolean
        fun isFacebookInvite(): Boolean
    }
}
