package com.bramerel.collage.musically.grid.tilt;

/**
 * Holds the effect a TiltView shows and redraws the view when its mode changes.
 */
public class TiltController
{
  public TiltEffect tiltEffect;
  TiltView view;
  
  public TiltController(TiltView view, TiltEffect effect)
  {
    this.view = view;
    tiltEffect = effect != null ? effect : new TiltEffect();
  }
  
  public void setMode(TiltEffect.TiltMode mode)
  {
    tiltEffect.mode = mode;
    view.invalidate();
  }
}
