package io.workout.fitnessapp.utils.view.rulerpicker;

/**
 * Told of the value under the picker's centre marker: on every step while the ruler moves, and once
 * more when the scroll settles on a tick.
 */
public interface RulerValuePickerListener {
    void onValueChange(int selectedValue);

    void onIntermediateValueChange(int selectedValue);
}
