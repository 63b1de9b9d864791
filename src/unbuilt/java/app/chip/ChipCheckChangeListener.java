package app.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

/**
 * Relays the original button and state unchanged.
 */
public final class ChipCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final Chip chip;

   public ChipCheckChangeListener(Chip chip) {
      this.chip = chip;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      // Forwards the change to the listener registered on the chip, if any
      CompoundButton.OnCheckedChangeListener listener = this.chip.k;
      // With nothing registered, the change is dropped.
      if (listener != null) {
         listener.onCheckedChanged(button, isChecked);
      }
   }
}
