/*
 * Shows one Snap from the fragment arguments as an animated change reading. onCreateView binds the
 * views, reads the Snap, and computeChange turns its change into one number or a stone and pound
 * pair, which goes to showSingleValue or showStoneValue. Those set the image, counters and
 * colours, starting 3000 ms animations that count up from zero and fade the image background from
 * grey to the Snap's colour. Every helper reads the snap field and the bound views, so both must
 * be set first.
 */
package ro.priderix.boditrax.fragments.snap;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.fragments.ComponentNavigationFragment;
import ro.priderix.boditrax.metric.MetricFormatter;
import ro.priderix.boditrax.model.Snap;
import ro.boditrax.fitnessfirst.R;

public class SnapComponentFragment extends ComponentNavigationFragment
{
  public static final String TAG = "a";
  private ImageView snapImage;
  private TextView valueText;
  private TextView stoneText;
  private TextView poundsText;
  private TextView symbolText;
  private TextView metricText;
  private TextView messageText;
  private TextView titleText;
  private LinearLayout stonePoundsLayout;
  /**
   * Assigned once in onCreateView from the "snapObject" argument, before computeChange and every
   * display helper read it.
   */
  private Snap snap;
  private MyApplication app;

  /**
   * Single-number layout: the stone and pound row is made INVISIBLE, so it keeps its space. The
   * unit symbol goes in parentheses; every symbol other than "kg/m²" also gets the light typeface,
   * and a null symbol leaves the symbol text as inflated.
   */
  private void showSingleValue(final double value)
  {
    updateSingleDisplay(value);
    stonePoundsLayout.setVisibility(View.INVISIBLE);
    valueText.setVisibility(View.VISIBLE);
    metricText.setText(MetricFormatter.getDisplayName(snap.getMetric()).toUpperCase());
    if (snap.getUnit().getSymbols() != null && snap.getUnit().getSymbols().equals("kg/m²"))
    {
      symbolText.setText("(" + snap.getUnit().getSymbols() + ")");
    }
    else
    {
      symbolText.setTypeface(app.getGillSansLightTypeface());
      if (snap.getUnit().getSymbols() == null)
      {
        return;
      }
      symbolText.setText("(" + snap.getUnit().getSymbols() + ")");
    }
  }

  /**
   * Fades the background from grey #aaaaaa to color over 3000 ms; ObjectAnimator calls
   * setBackgroundColor each frame and ArgbEvaluator blends per channel, so frames are true colour
   * mixes.
   */
  private void animateBackground(int color, ImageView imageView)
  {
    ObjectAnimator animator = ObjectAnimator.ofObject(imageView, "backgroundColor", new ArgbEvaluator(),
      new Object[] { Integer.valueOf(Color.parseColor("#aaaaaa")), Integer.valueOf(color) });
    animator.setDuration(3000L);
    animator.start();
  }

  /**
   * Caches the application and views, then sets typefaces: regular for title and message, light
   * for the numeric and metric texts.
   */
  private void bindViews(View view)
  {
    this.app = ((MyApplication)getActivity().getApplication());
    this.snapImage = ((ImageView)view.findViewById(R.id.itemComponentSnapImage));
    this.valueText = ((TextView)view.findViewById(R.id.valueComponentSnapText));
    this.stonePoundsLayout = ((LinearLayout)view.findViewById(R.id.stonePoundsComponentSnapLayout));
    this.stoneText = ((TextView)view.findViewById(R.id.stoneComponentSnapText));
    this.poundsText = ((TextView)view.findViewById(R.id.poundsComponentSnapText));
    this.metricText = ((TextView)view.findViewById(R.id.metricComponentSnapText));
    this.symbolText = ((TextView)view.findViewById(R.id.symbolComponentSnapText));
    this.titleText = ((TextView)view.findViewById(R.id.titleComponentSnapText));
    this.messageText = ((TextView)view.findViewById(R.id.messageComponentSnapText));
    this.valueText.setTypeface(this.app.getGillSansLightTypeface());
    this.stoneText.setTypeface(this.app.getGillSansLightTypeface());
    this.poundsText.setTypeface(this.app.getGillSansLightTypeface());
    this.metricText.setTypeface(this.app.getGillSansLightTypeface());
    this.titleText.setTypeface(this.app.getGillSansTypeface());
    this.messageText.setTypeface(this.app.getGillSansTypeface());
  }

  /**
   * Finds a string resource named exactly like the metric key; getIdentifier gives 0 when none
   * exists, and the message is then cleared.
   */
  private void showMessage(String metric)
  {
    int resId = getResources().getIdentifier(metric, "string", getActivity().getPackageName());
    if (resId != 0)
    {
      String message = getResources().getString(resId);
      this.messageText.setText(message);
      return;
    }
    this.messageText.setText("");
  }

  /**
   * Counts textView from 0 to target over 3000 ms, redrawing sign plus the formatted value each
   * frame. Negative targets pass an empty sign because the format prints the minus: -2.5 with
   * "%.1f" ends as "-2.5".
   */
  private void animateValue(final String sign, final double target, final String format, final TextView textView)
  {
    ValueAnimator animator = new ValueAnimator();
    Double[] values = new Double[2];
    values[0] = Double.valueOf(0.0D);
    values[1] = Double.valueOf(target);
    animator.setObjectValues(values);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
        textView.setText(sign + String.format(format, animation.getAnimatedValue()));
      }
    });
    // setObjectValues needs an evaluator; this one interpolates linearly, so fraction 0.5 between
    // 0.0 and 4.0 gives 2.0.
    animator.setEvaluator(new TypeEvaluator()
    {
      public Double interpolate(float fraction, Double start, Double end)
      {
        return Double.valueOf(start.doubleValue() + fraction * (end.doubleValue() - start.doubleValue()));
      }

      @Override
      public Object evaluate(float fraction, Object start, Object end)
      {
        return interpolate(fraction, (Double)start, (Double)end);
      }
    });
    animator.setDuration(3000L);
    animator.start();
  }

  private void showStoneValue(double[] values)
  {
    updateStoneDisplay(values);
    this.metricText.setText(MetricFormatter.getDisplayName(this.snap.getMetric()).toUpperCase());
    this.stonePoundsLayout.setVisibility(View.VISIBLE);
    this.symbolText.setText("(" + this.snap.getUnit().getSymbols() + ")");
  }

  /**
   * Decimals 1 gives format "%.1f". Positive values animate with "+" and the positive image,
   * negative ones without a prefix, and zero is written at once with the zero image. The Snap's
   * colour is stored without '#', so one is prefixed before parsing.
   */
  private void updateSingleDisplay(final double value)
  {
    String format = "%." + this.snap.getUnit().getDecimals() + "f";
    if (value > 0.0D)
    {
      animateValue("+", value, format, this.valueText);
      this.snapImage.setImageResource(R.drawable.snap_main_positive);
    }
    if (value < 0.0D)
    {
      animateValue("", value, format, this.valueText);
      this.snapImage.setImageResource(R.drawable.snap_main_negative);
    }
    if (value == 0.0D)
    {
      this.valueText.setText(String.format(format, new Object[] { Double.valueOf(value) }));
      this.snapImage.setImageResource(R.drawable.snap_main_zero);
    }
    animateBackground(Color.parseColor("#" + this.snap.getColor()), this.snapImage);
    this.valueText.setTextColor(Color.parseColor("#" + this.snap.getColor()));
  }

  /**
   * Branches on [stones, pounds]: [1, 6] shows "+1" and "6"; any negative part, as in [-1, -6] or
   * [-2, 0], takes the loss image; [0, 0] is written without animation as "+0" and "0"; a
   * whole-stone gain like [1, 0] falls to the last branch, where only stones animate.
   */
  private void updateStoneDisplay(final double[] values)
  {
    if (values[1] > 0.0D)
    {
      animateValue("+", values[0], "%.0f", this.stoneText);
      animateValue("", values[1], "%.0f", this.poundsText);
      this.snapImage.setImageResource(R.drawable.snap_main_positive);
    }
    else if ((values[0] < 0.0D) || (values[1] < 0.0D))
    {
      animateValue("", values[0], "%.0f", this.stoneText);
      animateValue("", values[1], "%.0f", this.poundsText);
      this.snapImage.setImageResource(R.drawable.snap_main_negative);
    }
    else if ((values[0] == 0.0D) && (values[1] == 0.0D))
    {
      this.snapImage.setImageResource(R.drawable.snap_main_zero);
      this.stoneText.setText("+0");
      this.poundsText.setText("0");
    }
    else if ((values[1] == 0.0D) && (values[0] > 0.0D))
    {
      this.snapImage.setImageResource(R.drawable.snap_main_positive);
      animateValue("+", values[0], "%.0f", this.stoneText);
      this.poundsText.setText("0");
    }
    this.stoneText.setTextColor(Color.parseColor("#" + this.snap.getColor()));
    this.poundsText.setTextColor(Color.parseColor("#" + this.snap.getColor()));
    animateBackground(Color.parseColor("#" + this.snap.getColor()), this.snapImage);
  }

  private void showTitle()
  {
    this.titleText.setText(MetricFormatter.getDisplayName(this.snap.getMetric()));
  }

  /**
   * Returns [stones, pounds] for "st lb" and [change, 0] otherwise, or [0, 0] at once when there
   * is no symbol and change and end are zero. For change 20: stones 1.4284, whole 1, pounds
   * round(0.4284 × 14) = 6, so [1, 6]; -20 gives [-1, -6].
   */
  private double[] computeChange()
  {
    double[] result = new double[2];
    String symbols = this.snap.getUnit().getSymbols();
    if ((symbols == null) && (this.snap.getChange() == 0.0D) && (this.snap.getEnd() == 0.0D))
    {
      return new double[] { 0.0D, 0.0D };
    }
    if ("st lb".equals(symbols))
    {
      // split the change into whole stones and the remaining pounds
      double stones = this.snap.getChange() * 0.07142D;
      int wholeStones = (int)stones;
      int pounds = (int)Math.round((stones - wholeStones) * 14.0D);
      // Rounding can reach 14 pounds (either sign), for example when stones is just below a whole
      // number; that carries into one more stone with zero pounds.
      if (Math.abs(pounds) >= 14)
      {
        // Change 13.99 gives stones 0.9992 and pounds 14, so stones becomes 1.9992 and the cast
        // below stores [1, 0]; signum makes -13.99 give [-1, 0].
        stones += Math.signum(stones);
        pounds = 0;
      }
      result[0] = ((int)stones);
      result[1] = pounds;
    }
    else
    {
      result[0] = this.snap.getChange();
    }
    return result;
  }

  /**
   * Fixes the image at 360 × 360 pixels only on devices reporting xhdpi with scale exactly 2.0.
   */
  private void adjustSnapImageSize()
  {
    if ((this.app.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) && (this.app.getDisplayMetrics().density == 2.0F))
    {
      this.snapImage.getLayoutParams().height = 360;
      this.snapImage.getLayoutParams().width = 360;
    }
  }

  /**
   * bindViews must precede adjustSnapImageSize, which reads app and snapImage, and the Snap must
   * be read before computeChange. The unit test repeats computeChange's, so non-stone units use
   * change[0] alone.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.snap_click_component, container, false);
    this.title = "Snap";
    Bundle arguments = getArguments();
    bindViews(view);
    adjustSnapImageSize();
    snap = (Snap)arguments.getSerializable("snapObject");
    double change[] = computeChange();
    setupActionBar();
    if ("st lb".equals(snap.getUnit().getSymbols()))
      showStoneValue(change);
    else
      showSingleValue(change[0]);
    showTitle();
    showMessage(snap.getMetric());
    return view;
  }
}
