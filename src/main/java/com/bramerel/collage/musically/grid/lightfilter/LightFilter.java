/*
 * Reads one filter preset into public fields: the raw resource is parsed by java.util.Properties,
 * then each key is read with its default. The four curves go through curve, which turns a list of
 * "x:y" points into a 256-entry lookup table. Colours go through Color.parseColor, and whole and
 * decimal numbers through Integer.parseInt and Float.parseFloat. A value that doesn't parse throws
 * from load, so no half-filled filter is returned. Only opacity is package-private, and it is read
 * through getOpacity.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * One filter preset, read from a raw resource of key=value lines. A curve is a list of control
 * points "x:y" apart by spaces; a key left out keeps its neutral value. What each value does is
 * told in src/main/jni/lightfilter.c.
 */
public class LightFilter
{
  /**
   * Each curve is a 256-entry table indexed by an input level from 0 to 255, and is built by
   * curve.
   */
  public int[] rgbCurve;
  public int[] redCurve;
  public int[] greenCurve;
  public int[] blueCurve;
  /**
   * The colour fields hold ARGB ints; by default tint and plasma colours have alpha 0 and the
   * vignette colour is opaque black.
   */
  public int tintColor;
  public int vignetteColor;
  public int blendMode;
  public int vignetteType;
  public int plasmaType;
  public int plasmaColor;
  public int plasmaBlendMode;
  public int plasmaSeed;
  public int offsetX;
  public int offsetY;
  public float saturation;
  public float brightness;
  public float contrast;
  public float exposure;
  public float temperature;
  public float vignetteRadius;
  public float vignetteFeather;
  public float vignetteStrength;
  public float plasmaScale;
  public float plasmaIntensity;
  public float plasmaOffsetX;
  public float plasmaOffsetY;
  /**
   * Set only by load here; code outside the package reads it through getOpacity.
   */
  float opacity;
  
  public float getOpacity()
  {
    return opacity;
  }
  
  public static LightFilter load(Context context, int rawResId)
  {
    Properties values = new Properties();
    // The try-with-resources block closes the stream whether or not Properties.load throws.
    try (InputStream in = context.getResources().openRawResource(rawResId))
    {
      values.load(in);
    }
    catch (IOException e)
    {
      // The IOException is wrapped in an unchecked exception, so callers of load need no catch;
      // the message carries the resource id.
      throw new IllegalStateException("Can't read filter preset " + rawResId, e);
    }
    LightFilter filter = new LightFilter();
    filter.rgbCurve = curve(values.getProperty("rgbCurve"));
    filter.redCurve = curve(values.getProperty("redCurve"));
    filter.greenCurve = curve(values.getProperty("greenCurve"));
    filter.blueCurve = curve(values.getProperty("blueCurve"));
    // Color.parseColor takes #RRGGBB or #AARRGGBB and throws IllegalArgumentException for text it
    // can't read.
    filter.tintColor = Color.parseColor(values.getProperty("tintColor", "#00000000"));
    filter.vignetteColor = Color.parseColor(values.getProperty("vignetteColor", "#FF000000"));
    filter.plasmaColor = Color.parseColor(values.getProperty("plasmaColor", "#00000000"));
    // Text that isn't a whole number throws NumberFormatException, so the whole preset fails to
    // load.
    filter.blendMode = Integer.parseInt(values.getProperty("blendMode", "0"));
    filter.vignetteType = Integer.parseInt(values.getProperty("vignetteType", "0"));
    filter.plasmaType = Integer.parseInt(values.getProperty("plasmaType", "0"));
    filter.plasmaBlendMode = Integer.parseInt(values.getProperty("plasmaBlendMode", "0"));
    filter.plasmaSeed = Integer.parseInt(values.getProperty("plasmaSeed", "0"));
    filter.offsetX = Integer.parseInt(values.getProperty("offsetX", "0"));
    filter.offsetY = Integer.parseInt(values.getProperty("offsetY", "0"));
    // Saturation, contrast, plasmaScale and opacity default to 1, and the other decimal fields
    // default to 0.
    filter.saturation = Float.parseFloat(values.getProperty("saturation", "1"));
    filter.brightness = Float.parseFloat(values.getProperty("brightness", "0"));
    filter.contrast = Float.parseFloat(values.getProperty("contrast", "1"));
    filter.exposure = Float.parseFloat(values.getProperty("exposure", "0"));
    filter.temperature = Float.parseFloat(values.getProperty("temperature", "0"));
    filter.vignetteRadius = Float.parseFloat(values.getProperty("vignetteRadius", "0"));
    filter.vignetteFeather = Float.parseFloat(values.getProperty("vignetteFeather", "0"));
    filter.vignetteStrength = Float.parseFloat(values.getProperty("vignetteStrength", "0"));
    filter.plasmaScale = Float.parseFloat(values.getProperty("plasmaScale", "1"));
    filter.plasmaIntensity = Float.parseFloat(values.getProperty("plasmaIntensity", "0"));
    filter.plasmaOffsetX = Float.parseFloat(values.getProperty("plasmaOffsetX", "0"));
    filter.plasmaOffsetY = Float.parseFloat(values.getProperty("plasmaOffsetY", "0"));
    filter.opacity = Float.parseFloat(values.getProperty("opacity", "1"));
    return filter;
  }
  
  // The 256-entry table through the points, or the identity when there are none.
  static int[] curve(String points)
  {
    int[] curve = new int[256];
    // Only a missing key gives the identity table, for example 128 maps to 128.
    if (points == null)
    {
      for (int i = 0; i < 256; i++) {
        curve[i] = i;
      }
      return curve;
    }
    // Runs of whitespace separate the points, so "0:0   255:255" gives two pairs. A key that is
    // present with an empty value gives one empty pair, and Integer.parseInt then throws.
    String[] pairs = points.trim().split("\\s+");
    ControlPoint[] controlPoints = new ControlPoint[pairs.length];
    for (int i = 0; i < pairs.length; i++)
    {
      // x is parsed as an int and y as a float; a pair with no ':' leaves xy one entry long, and
      // reading xy[1] throws.
      String[] xy = pairs[i].split(":");
      controlPoints[i] = new ControlPoint(Integer.parseInt(xy[0]), Float.parseFloat(xy[1]));
    }
    // LightFilterHelper.buildCurve fills this same array from the points, and that array is then
    // returned.
    LightFilterHelper.buildCurve(controlPoints, curve);
    return curve;
  }
}
