/*
 * Draws a bar chart. setChartData stores the entries, picks the ordinate step and rebuilds the
 * paints. onDraw then draws three labelled horizontal grid rows, and for each entry one vertical
 * line, one centered day label and one rounded bar. Every position is recomputed from the current
 * width, height and fixed margins on each draw.
 */
package io.workout.fitnessapp.utils.view.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import io.workout.fitnessapp.R
import io.workout.fitnessapp.utils.px
import io.workout.fitnessapp.utils.sp
import io.workout.fitnessapp.utils.view.chart.models.DataEntry

class ChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Empty until setChartData is called. While it is empty onDraw draws nothing, so the divisions
     * by its size are never reached.
     */
    private var chartData: List<DataEntry> = emptyList()
    private var min = 0
    private var max = 100
    /**
     * Starts from the initial bounds: (100 - 0) / 10 = 10, so the three ordinate labels read 0, 10
     * and 20. setChartData raises it in hundreds until the three rows hold the largest value.
     */
    private var valueStep: Int = (max - min) / 10

    private val marginLeft = 36.px.toFloat()
    private val marginBottom = 24.px.toFloat()
    private val marginTop = 12.px.toFloat()
    private val marginRight = 12.px.toFloat()

    /**
     * Only refreshPaint reads these style inputs, so a change shows only after it rebuilds the
     * paints.
     */
    private var backgroundCellsColor = Color.BLACK
    private var ordinateTextColor = Color.BLACK
    private var axisTextColor = Color.BLACK
    private var dataBarColor = Color.MAGENTA
    private var dataTextSize = 8.sp
    private var ordinateTextSize = 8.sp
    private var dataBarWidth = 6.7f.px

    /**
     * These are nullable because refreshPaint assigns them from init. The draw methods unwrap them
     * with !!, which holds because init runs before any draw.
     */
    private var backgroundCellsPaint: Paint? = null
    private var valueBar: Paint? = null
    private var ordinateTextPaint: Paint? = null
    private var dataTextPaint: Paint? = null

    /**
     * This block must stay below the style fields. Property initializers and init blocks run in
     * order, so if it were higher, refreshPaint would read unset colors and sizes.
     */
    init {
        refreshPaint()
    }

    fun setChartData(data: List<DataEntry>) {
        chartData = data
        // For a largest value of 450, integer division gives (450 + 299) / 300 = 2, so the step is
        // 200 and the rows read 0, 200 and 400. An empty list gives 0, so the step falls back to
        // 10.
        valueStep = maxOf((max - min) / 10, ((data.maxOfOrNull { it.value } ?: 0) + 299) / 300 * 100)
        refreshPaint()
    }

    private fun refreshPaint() {
        backgroundCellsPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = backgroundCellsColor
            strokeWidth = 1.px.toFloat()
        }
        valueBar = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = dataBarColor
            strokeWidth = dataBarWidth.toFloat()
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        ordinateTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ordinateTextColor
            textSize = ordinateTextSize.toFloat()
            typeface = ResourcesCompat.getFont(context, R.font.montserrat_regular)
            textAlign = Paint.Align.RIGHT
        }
        dataTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = axisTextColor
            textSize = dataTextSize.toFloat()
            typeface =  ResourcesCompat.getFont(context, R.font.montserrat_regular)
            textAlign = Paint.Align.CENTER
        }
        invalidate()
        requestLayout()
    }

    /**
     * Nothing is done here because every draw method reads width and height directly.
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (chartData.isNotEmpty()) {
            drawHorizontalLines(canvas, 3)
            drawVerticalLines(canvas, chartData.size)
            drawDataBars(canvas)
        }
    }

    private fun drawVerticalLines(canvas: Canvas, linesCount: Int) {
        for (i in (0 until linesCount)) {
            // Each column is (width - 48px) / count wide, and its line is on the column's left
            // edge. For example, 300px of plot width and 5 entries give lines at 36, 96, 156, 216
            // and 276.
            val start = marginLeft + ((width - (marginRight + marginLeft))/linesCount.toFloat()) * i
            val stop = marginLeft + ((width - (marginRight + marginLeft))/linesCount.toFloat()) * i
            canvas.drawLine(
                start,
                marginTop,
                stop,
                height - marginBottom,
                backgroundCellsPaint!!
            )
            canvas.drawText(
                chartData[i].day,
                stop + (width - (marginRight + marginLeft))/linesCount.toFloat() / 2,
                (height - marginBottom + 8.px + dataTextSize),
                dataTextPaint!!
            )
        }
    }

    private fun drawHorizontalLines(canvas: Canvas, linesCount: Int) {
        for (i in (0 until linesCount)) {
            val ordinateValue = valueStep * i
            val startX = marginLeft - 8.px
            // A 200px height gives rows (200 - 36) / 3 ≈ 54.7 tall, so lines fall at y 176, 121.3
            // and 66.7. The top edge at marginTop gets no line.
            val startY = height.toFloat() - (marginBottom + ((height.toFloat() - (marginBottom + marginTop))/linesCount.toFloat()) * i)
            val stopX = width - marginRight
            val stopY = height.toFloat() - (marginBottom + ((height.toFloat() - (marginBottom + marginTop))/linesCount.toFloat()) * i)
            canvas.drawLine(startX, startY, stopX, stopY, backgroundCellsPaint!!)

            canvas.drawText(
                "$ordinateValue",
                marginLeft - 12.px,
                height - (marginBottom + ((height.toFloat() - (marginBottom + marginTop))/linesCount.toFloat()) * i) + ordinateTextSize/3,
                ordinateTextPaint!!
            )
        }
    }

    private fun drawDataBars(canvas: Canvas) {
        val effectiveHeight = height - (marginTop + marginBottom)
        val barSpacing = (((width - (marginRight + marginLeft)) / chartData.size))
        // Each of the 3 rows spans valueStep value units, so a value of valueStep reaches the
        // first grid line, labelled with it.
        val ordinateStep = effectiveHeight / 3 / valueStep // screen/number of ordinate/ ordinate step
        for (i in chartData.indices) {
            val startX = marginLeft + barSpacing / 2 + i * barSpacing
            // The base is lifted 3.5px, about half the 6.7px stroke, so the round cap does not
            // reach below the zero line.
            val startY = height - (marginBottom + 3.5f.px)
            val endX = marginLeft + barSpacing/2 + i * barSpacing
            // With height 200 and valueStep 200, ordinateStep is 164 / 3 / 200 ≈ 0.273, so a value
            // of 450 gives a bar about 123px tall.
            val endY = height - (marginBottom + 3.5f.px) - (chartData[i].value * ordinateStep)
            canvas.drawLine(startX, startY, endX, endY, valueBar!!)
        }
    }
}
