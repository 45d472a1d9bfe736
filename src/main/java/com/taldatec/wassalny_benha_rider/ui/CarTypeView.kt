package com.taldatec.wassalny_benha_rider.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.taldatec.wassalny_benha_rider.R
import io.paperdb.Paper

/**
 * Picks the car type: "TokTok" (the default), "Malaki" or "SevenPassengers". The chosen type
 * shows its on_ image, the others their off_ image. The choice is kept with Paper, so a restored trip
 * keeps the type it was booked with.
 */
class CarTypeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private class Choice(val carType: String, val onIcon: Int, val offIcon: Int, val image: ImageView)

    private val choices = mutableListOf<Choice>()
    private var selected: String = Paper.book().read("car_type", "TokTok")!!
    private var onSelect: ((String) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        addChoice("TokTok", R.drawable.on_economic_car, R.drawable.off_economic_car, R.string.car_type_toktok)
        addChoice("Malaki", R.drawable.on_middle_car, R.drawable.off_middle_car, R.string.car_type_malaki)
        addChoice("SevenPassengers", R.drawable.on_seven_car, R.drawable.off_seven_car, R.string.car_type_seven)
        showSelection()
    }

    private fun addChoice(carType: String, onIcon: Int, offIcon: Int, label: Int) {
        val image = ImageView(context)
        val text = TextView(context)
        text.setText(label)
        text.gravity = Gravity.CENTER
        val item = LinearLayout(context)
        item.orientation = VERTICAL
        item.gravity = Gravity.CENTER
        item.addView(image)
        item.addView(text)
        item.setOnClickListener { select(carType) }
        addView(item, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        choices.add(Choice(carType, onIcon, offIcon, image))
    }

    private fun select(carType: String) {
        if (carType == selected) return
        selected = carType
        Paper.book().write("car_type", carType)
        showSelection()
        onSelect?.invoke(carType)
    }

    private fun showSelection() {
        for (choice in choices) {
            choice.image.setImageResource(if (choice.carType == selected) choice.onIcon else choice.offIcon)
        }
    }

    fun getSelectedCarType(): String = selected

    /**
     * Called with the new type when the rider taps another choice.
     */
    fun setOnSelectListener(listener: (String) -> Unit) {
        onSelect = listener
    }
}
