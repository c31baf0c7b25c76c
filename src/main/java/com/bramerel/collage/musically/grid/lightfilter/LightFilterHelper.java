/*
 * Loads a fixed list of preset filters from raw resources and applies one to a bitmap by calling
 * two native passes, renderPlasma2 and then applyAdjustment, with the filter's fields as
 * arguments. The native library is loaded in the static initializer, so it is present before any
 * native method of the class can run. buildCurve turns a set of control points into a 256-entry
 * lookup table with a natural cubic spline. It first asks computeSplineDerivatives for the second
 * derivative at each point, then evaluates each segment between neighbouring points.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import face.emoji.photo.effect.R;

import java.util.ArrayList;

public class LightFilterHelper
{
  /**
   * Class initialisation runs this before any static or instance member is used, so the native
   * methods below are always bound before they are called.
   */
  static
  {
    // The native passes, built from src/main/jni by the build.
    System.loadLibrary("lightfilter");
  }
  
  /**
   * Presets in the order createPresets adds them; applyPreset indexes into this list.
   */
  ArrayList<LightFilter> filters;
  
  public LightFilterHelper(Context context)
  {
    filters = createPresets(context);
  }
  
  /**
   * Builds a new list on each call, reading 49 raw resources. The order of the adds fixes each
   * preset's index, so inserting or reordering a line shifts every later index used by
   * applyPreset.
   */
  public static ArrayList<LightFilter> createPresets(Context context)
  {
    ArrayList<LightFilter> presets = new ArrayList<>();
    presets.add(LightFilter.load(context, R.raw.autumn));
    presets.add(LightFilter.load(context, R.raw.basic));
    presets.add(LightFilter.load(context, R.raw.cp0));
    presets.add(LightFilter.load(context, R.raw.basicgreen));
    presets.add(LightFilter.load(context, R.raw.basicwarm));
    presets.add(LightFilter.load(context, R.raw.bluehdr));
    presets.add(LightFilter.load(context, R.raw.cporiginal));
    presets.add(LightFilter.load(context, R.raw.pink));
    presets.add(LightFilter.load(context, R.raw.retrox));
    presets.add(LightFilter.load(context, R.raw.cfr));
    presets.add(LightFilter.load(context, R.raw.darkhdr));
    presets.add(LightFilter.load(context, R.raw.deneysel));
    presets.add(LightFilter.load(context, R.raw.depblue));
    presets.add(LightFilter.load(context, R.raw.dx));
    presets.add(LightFilter.load(context, R.raw.bluehdr2));
    presets.add(LightFilter.load(context, R.raw.cmylmz));
    presets.add(LightFilter.load(context, R.raw.pink2));
    presets.add(LightFilter.load(context, R.raw.elegant));
    presets.add(LightFilter.load(context, R.raw.hdrsimple));
    presets.add(LightFilter.load(context, R.raw.retro1));
    presets.add(LightFilter.load(context, R.raw.greenx));
    presets.add(LightFilter.load(context, R.raw.weirdo));
    presets.add(LightFilter.load(context, R.raw.retrosepia));
    presets.add(LightFilter.load(context, R.raw.gangam));
    presets.add(LightFilter.load(context, R.raw.hhdrx));
    presets.add(LightFilter.load(context, R.raw.interest));
    presets.add(LightFilter.load(context, R.raw.nostalgic));
    presets.add(LightFilter.load(context, R.raw.retro4));
    presets.add(LightFilter.load(context, R.raw.vignette));
    presets.add(LightFilter.load(context, R.raw.old1));
    presets.add(LightFilter.load(context, R.raw.old2));
    presets.add(LightFilter.load(context, R.raw.old3));
    presets.add(LightFilter.load(context, R.raw.old4));
    presets.add(LightFilter.load(context, R.raw.old5));
    presets.add(LightFilter.load(context, R.raw.bw));
    presets.add(LightFilter.load(context, R.raw.bw2));
    presets.add(LightFilter.load(context, R.raw.bw3));
    presets.add(LightFilter.load(context, R.raw.bw4));
    presets.add(LightFilter.load(context, R.raw.bw5));
    presets.add(LightFilter.load(context, R.raw.bw6));
    presets.add(LightFilter.load(context, R.raw.bw8));
    presets.add(LightFilter.load(context, R.raw.bw9));
    presets.add(LightFilter.load(context, R.raw.bw10));
    presets.add(LightFilter.load(context, R.raw.us1));
    presets.add(LightFilter.load(context, R.raw.us2));
    presets.add(LightFilter.load(context, R.raw.painty));
    presets.add(LightFilter.load(context, R.raw.paint));
    presets.add(LightFilter.load(context, R.raw.cartt));
    presets.add(LightFilter.load(context, R.raw.acaip));
    return presets;
  }
  
  /**
   * Passes the same bitmap to both native calls, always renderPlasma2 first and applyAdjustment
   * second.
   */
  public static void applyFilter(Bitmap bitmap, LightFilter filter)
  {
    renderPlasma2(bitmap, filter.plasmaType, filter.plasmaColor, filter.plasmaScale, filter.plasmaIntensity, filter.plasmaBlendMode, filter.plasmaOffsetX, filter.plasmaOffsetY, filter.plasmaSeed);
    // The last four int arguments are a rectangle: the bitmap size shifted by the filter offset.
    // For example, a 100x80 bitmap with offset (10, 5) gives left 10, top 5, right 110, bottom 85.
    applyAdjustment(bitmap, filter.rgbCurve, filter.redCurve, filter.greenCurve, filter.blueCurve, filter.tintColor, filter.vignetteColor, filter.blendMode, filter.saturation, filter.brightness, filter.contrast, filter.exposure, filter.temperature, filter.vignetteType, filter.vignetteRadius, filter.vignetteFeather, filter.vignetteStrength, filter.offsetX, filter.offsetY, bitmap.getWidth() + filter.offsetX, bitmap.getHeight() + filter.offsetY, filter.getOpacity());
  }
  
  // Fills a 256-entry lookup table by cubic spline interpolation through the control points
  public static void buildCurve(ControlPoint[] points, int[] curve)
  {
    // Precondition: points are sorted by strictly increasing x, and curve holds at least 256
    // entries. With a single point the loop body never runs and curve is left unchanged. With two
    // points both second derivatives are zero, so the result is a straight line.
    double[] secondDerivatives = computeSplineDerivatives(points);
    int index = 0;
    while (index < points.length - 1)
    {
      ControlPoint start = points[index];
      int next = index + 1;
      ControlPoint end = points[next];
      // Constant value before the first control point
      if ((index == 0) && (start.x > 0))
      {
        int before = 0;
        while (before < start.x)
        {
          // Control points may lie beyond 255, so indices outside the table are skipped rather
          // than written.
          if (before < 256)
          {
            curve[before] = Math.round(start.y);
            if (curve[before] < 0) {
              curve[before] = 0;
            }
            if (curve[before] > 255) {
              curve[before] = 255;
            }
          }
          before += 1;
        }
      }
      int x = start.x;
      while (x < end.x)
      {
        // t runs from 0 up to just below 1 across the segment. The entry at end.x itself is
        // written by the next segment or by the trailing fill.
        double t = (double)(x - start.x) / (end.x - start.x);
        double oneMinusT = 1.0D - t;
        double width = end.x - start.x;
        // Linear interpolation plus a correction weighted by the two second derivatives; (t³−t)
        // and ((1−t)³−(1−t)) vanish at t=0 and t=1, so the curve passes exactly through both
        // points. Example: start (0,0), end (255,255), zero derivatives, x=128 gives t≈0.502 and
        // value 128.
        double value = start.y * oneMinusT + end.y * t + width * width / 6.0D * ((oneMinusT * oneMinusT * oneMinusT - oneMinusT) * secondDerivatives[index] + (t * t * t - t) * secondDerivatives[next]);
        if (x < 256)
        {
          curve[x] = ((int)Math.round(value));
          if (curve[x] < 0) {
            curve[x] = 0;
          }
          if (curve[x] > 255) {
            curve[x] = 255;
          }
        }
        x += 1;
      }
      // Constant value after the last control point
      if ((index == points.length - 2) && (end.x <= 255))
      {
        int after = end.x;
        while (after < 256)
        {
          if (after < 256)
          {
            curve[after] = Math.round(end.y);
            if (curve[after] < 0) {
              curve[after] = 0;
            }
            if (curve[after] > 255) {
              curve[after] = 255;
            }
          }
          after += 1;
        }
      }
      index = next;
    }
  }
  
  // Solves the tridiagonal system of a natural cubic spline for its second derivatives
  public static double[] computeSplineDerivatives(ControlPoint... points)
  {
    // Row i holds the sub-diagonal, diagonal and super-diagonal of the system. The first and last
    // rows have only a 1 on the diagonal and a zero right-hand side, so the second derivative is
    // zero at both ends (the natural spline condition).
    int count = points.length;
    double[][] matrix = new double[count][3];
    double[] rhs = new double[count];
    matrix[0][1] = 1.0D;
    int i = 1;
    while (i < count - 1)
    {
      matrix[i][0] = ((points[i].x - points[i - 1].x) / 6.0D);
      matrix[i][1] = ((points[i + 1].x - points[i - 1].x) / 3.0D);
      matrix[i][2] = ((points[i + 1].x - points[i].x) / 6.0D);
      // Difference of the slopes of the two neighbouring segments. Example: points (0,0),
      // (128,64), (255,255) give 191/127 − 0.5 ≈ 1.004.
      rhs[i] = ((points[i + 1].y - points[i].y) / (points[i + 1].x - points[i].x) - (points[i].y - points[i - 1].y) / (points[i].x - points[i - 1].x));
      i += 1;
    }
    matrix[count - 1][1] = 1.0D;
    i = 1;
    // Forward elimination clears the sub-diagonal. Row 0 has no super-diagonal entry, so row 1
    // keeps its diagonal and right-hand side.
    while (i < count)
    {
      double factor = matrix[i][0] / matrix[i - 1][1];
      matrix[i][1] -= matrix[i - 1][2] * factor;
      matrix[i][0] = 0.0D;
      rhs[i] -= factor * rhs[i - 1];
      i += 1;
    }
    i = count - 2;
    // Backward elimination clears the super-diagonal. The sub-diagonal entries are already zero,
    // so only the right-hand sides change and the matrix becomes diagonal.
    while (i >= 0)
    {
      double factor = matrix[i][2] / matrix[i + 1][1];
      matrix[i][1] -= matrix[i + 1][0] * factor;
      matrix[i][2] = 0.0D;
      rhs[i] -= factor * rhs[i + 1];
      i -= 1;
    }
    double[] result = new double[count];
    i = 0;
    while (i < count)
    {
      // With only the diagonal left, each second derivative is a single division.
      result[i] = rhs[i] / matrix[i][1];
      i += 1;
    }
    return result;
  }
  
  /**
   * The parameter list is the JNI signature; changing a type or the order here requires the same
   * change in the native implementation.
   */
  static native void applyAdjustment(Bitmap bitmap, int[] rgbCurve, int[] redCurve, int[] greenCurve, int[] blueCurve, int tintColor, int vignetteColor, int blendMode, float saturation, float brightness, float contrast, float exposure, float temperature, int vignetteType, float vignetteRadius, float vignetteFeather, float vignetteStrength, int left, int top, int right, int bottom, float opacity);
  
  static native void renderPlasma2(Bitmap bitmap, int plasmaType, int plasmaColor, float plasmaScale, float plasmaIntensity, int plasmaBlendMode, float plasmaOffsetX, float plasmaOffsetY, int plasmaSeed);
  
  /**
   * Index follows createPresets order; an index outside 0..48 makes the list access throw
   * IndexOutOfBoundsException.
   */
  public void applyPreset(Bitmap bitmap, int index)
  {
    applyFilter(bitmap, filters.get(index));
  }
}
