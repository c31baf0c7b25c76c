package com.bramerel.collage.musically.grid.tilt;

/**
 * A tilt-shift effect: which part of the photo stays sharp over the blurred copy.
 */
public class TiltEffect
{
  public TiltMode mode = TiltMode.NONE;
  
  public static enum TiltMode
  {
    NONE,  RADIAL,  LINEAR;
    
    // The position of the mode's button in TiltArtFragment.modeButtons.
    public int getIndex()
    {
      return ordinal();
    }
  }
}
