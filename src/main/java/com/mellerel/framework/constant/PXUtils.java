/*
 * Scales design-unit sizes to device pixels against a design canvas of 1600 by 750 units, with
 * width and height swapped by orientation. getWPX and getHPX multiply the screen dimension by the
 * design value and divide by the design width or height for the current orientation. getLayoutW
 * and getLayoutH apply this to fixed dialog sizes. Screen sizes and orientation are read on first
 * use and kept in static fields that every caller shares for the life of the process.
 */
package com.mellerel.framework.constant;

import android.content.Context;
import android.content.res.Configuration;

import com.mellerel.bcore.platform.internal.common.tools.LayoutUtils;

public class PXUtils {
  private static int orientation;
  private static int mLayoutWidth;

  /**
   * Example in landscape on a 2400 px wide screen: 2400 * 830 / 1600 = 1245 px; multiplying first
   * means integer division truncates only the final result.
   */
  public static int getWPX(Context context, int oppWit) {
      if (context == null) return 0;
      if (0 == mLayoutWidth) {
          mLayoutWidth = LayoutUtils.getScreenWidth(context);
      }
      return mLayoutWidth * oppWit / getDesignWidth(context);
  }

  private static int mLayoutHigh;

  public static int getHPX(Context context, int oppHigh) {
      if (context == null) return 0;
      if (0 == mLayoutHigh) {
          mLayoutHigh = LayoutUtils.getScreenHeight(context);
      }
      return mLayoutHigh * oppHigh / getDesignHeight(context);
  }


  public static int getLayoutH(Context context) {
      // Landscape on a 1080 px tall screen gives 1080 * 490 / 750 = 705 px after truncation.
      return getHPX(context, getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE ? 490 : 540);
  }

  public static int getLayoutW(Context context) {
      return getWPX(context, getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE ? 830 : 690);
  }

  public static int getOrientation(Context context) {
      if (null == context) return Configuration.ORIENTATION_LANDSCAPE;
      // Zero is the undefined orientation, so the configuration is re-read on each call until it
      // reports a defined value; once stored, that value is returned as it is.
      if (0 != orientation) {
          return orientation;
      } else {
          try {
              orientation = context.getResources().getConfiguration().orientation;
              if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                  return Configuration.ORIENTATION_LANDSCAPE;
              } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                  return Configuration.ORIENTATION_PORTRAIT;
              }
          } catch (Exception ignored) {

          }
          return Configuration.ORIENTATION_LANDSCAPE;
      }
  }

  private static int getDesignHeight(Context context) {
      return getOrientation(context) == Configuration.ORIENTATION_PORTRAIT ? 1600 : 750;
  }

  private static int getDesignWidth(Context context) {
      return getOrientation(context) == Configuration.ORIENTATION_PORTRAIT ? 750 : 1600;
  }
}
