/*
 * Glyph strings rendered through the font_awesome font that IndicatorView sets; the indicator uses
 * the circle, finish, trophy and invite ones, and FOOD_FAVOR and INVITE_STAR hold the same
 * character.
 */
package io.workout.fitnessapp.onboarding.sweat.custom_views

class TextUtils{

    companion object{
        const val CIRCLE = "\uF1DB"
        const val SOLID_CIRCLE = "\uF111"
        const val CLOCK = "\uf017"
        const val AWESOME = "\uEBDD"
        const val UP = "\uF106"
        const val DOWN = "\uF107"
        const val REST = "\uE8B1"
        const val FINISH_INDICATOR = "\uF05D"
        const val FINISH_SELECT_INDICATOR = "\uF058"
        const val TROPHY = "\uF091"
        const val FOOD_FAVOR = "\uF005"
        const val INVITE_STAR = "\uF005"
    }
}
