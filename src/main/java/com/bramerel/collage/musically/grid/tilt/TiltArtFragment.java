/*
 * Hosts a TiltView built from the source and overlay bitmaps, with three buttons that switch the
 * view's controller between none, radial and linear modes. OK and Cancel report back through
 * TiltCallback. setBitmaps, setEffect and setCallback store fields that onCreateView and the click
 * listener read, so the first two must be called before the view is created. The highlighted
 * button is kept in step with each mode change.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import face.emoji.photo.effect.R;

public class TiltArtFragment extends Fragment
{
  public Bitmap sourceBitmap;
  public Bitmap overlayBitmap;
  View.OnClickListener clickListener = new ButtonClickListener();
  /**
   * Ordered none, radial, linear, and selectMode indexes this array by mode.getIndex(), so that
   * index must map to the same order.
   */
  Button[] modeButtons = new Button[3];
  TiltCallback callback;
  TiltEffect tiltEffect;
  TiltView tiltView;
  
  // Resets all mode buttons and highlights the one for the given mode
  private void selectMode(TiltEffect.TiltMode mode)
  {
    // Every button is reset before one is highlighted, so only one stays marked. This must run
    // after onCreateView fills the array, or the null entries throw.
    for (Button button : modeButtons)
    {
      button.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
    }
    modeButtons[mode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.fragment_tilt_art, container, false);
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    // The display size is passed as the view's bounds, and tiltEffect may still be null here.
    tiltView = new TiltView(getActivity(), sourceBitmap, overlayBitmap, display.getWidth(), display.getHeight(), tiltEffect);
    // The view keeps its own size and is centred.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    ((FrameLayout)root.findViewById(R.id.tilt_view_container)).addView(tiltView, params);
    Button noneButton = (Button)root.findViewById(R.id.tilt_button_none);
    noneButton.setOnClickListener(clickListener);
    Button radialButton = (Button)root.findViewById(R.id.tilt_button_radial);
    radialButton.setOnClickListener(clickListener);
    Button linearButton = (Button)root.findViewById(R.id.tilt_button_linear);
    linearButton.setOnClickListener(clickListener);
    modeButtons[0] = noneButton;
    modeButtons[1] = radialButton;
    modeButtons[2] = linearButton;
    // An effect given through setEffect takes precedence over the controller's own effect; if
    // neither exists, no button is highlighted.
    if (tiltEffect != null)
    {
      selectMode(tiltEffect.mode);
    }
    else if ((tiltView != null) && (tiltView.tiltController != null) && (tiltView.tiltController.tiltEffect != null))
    {
      selectMode(tiltView.tiltController.tiltEffect.mode);
    }
    root.findViewById(R.id.tilt_ok).setOnClickListener(clickListener);
    root.findViewById(R.id.tilt_cancel).setOnClickListener(clickListener);
    return root;
  }
  
  public void setBitmaps(Bitmap source, Bitmap overlay)
  {
    sourceBitmap = source;
    overlayBitmap = overlay;
  }
  
  public void setCallback(TiltCallback tiltCallback)
  {
    callback = tiltCallback;
  }
  
  public void setEffect(TiltEffect effect)
  {
    tiltEffect = effect;
  }
  
  /**
   * Reports cancellation without a button press; it does nothing when no callback is set.
   */
  public void cancel()
  {
    if (callback != null) {
      callback.onCancel();
    }
  }
  
  /**
   * One instance serves all five buttons and dispatches on the view id. OK and Cancel are ignored
   * while no callback is set.
   */
  class ButtonClickListener
    implements View.OnClickListener
  {
    @Override
    public void onClick(View view)
    {
      int id = view.getId();
      if (id == R.id.tilt_button_none)
      {
        tiltView.tiltController.setMode(TiltEffect.TiltMode.NONE);
        selectMode(TiltEffect.TiltMode.NONE);
      }
      else if (id == R.id.tilt_button_radial)
      {
        tiltView.tiltController.setMode(TiltEffect.TiltMode.RADIAL);
        selectMode(TiltEffect.TiltMode.RADIAL);
      }
      else if (id == R.id.tilt_button_linear)
      {
        tiltView.tiltController.setMode(TiltEffect.TiltMode.LINEAR);
        selectMode(TiltEffect.TiltMode.LINEAR);
      }
      else if ((id == R.id.tilt_ok) && (callback != null))
      {
        // Returns the controller's current effect, which carries the mode chosen by the buttons,
        // not necessarily the object given to setEffect.
        callback.onApply(tiltView.tiltController.tiltEffect);
      }
      else if ((id == R.id.tilt_cancel) && (callback != null))
      {
        callback.onCancel();
      }
    }
  }
  
  /**
   * Receives the result: onApply with the chosen effect, or onCancel from the Cancel button or
   * from cancel().
   */
  public interface TiltCallback
  {
    void onApply(TiltEffect effect);
    
    void onCancel();
  }
}
