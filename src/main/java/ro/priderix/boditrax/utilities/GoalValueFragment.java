/*
 * Lets the user pick a goal value on NumberPicker wheels, keeps it inside a range fetched from the
 * server and submits it as a goal update or creation. The constructor starts MetricScaleTask,
 * whose onPostExecute sends message 0, on HTTP 200, to the handler that inflateLayout installs;
 * that handler picks a plain-digit, feet/meters or stones/pounds wheel layout and attaches scroll
 * listeners. When a wheel goes idle an apply method clamps the value to the range by animating the
 * wheels, or stores goalValue and redraws the arc. The confirm button refreshes the token if
 * needed, submits and shows a cover that the refresh callbacks remove.
 */
package ro.priderix.boditrax.utilities;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnScrollListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.callback.BooleanListener;
import ro.priderix.boditrax.callback.FragmentNavigationListener;
import ro.priderix.boditrax.callback.IndexListener;
import ro.priderix.boditrax.callback.IntListener;
import ro.priderix.boditrax.callback.SimpleCallback;
import ro.priderix.boditrax.callback.ToggleListener;
import ro.priderix.boditrax.customViews.ColorArcProgressBar;
import ro.priderix.boditrax.fragments.ComponentNavigationFragment;
import ro.priderix.boditrax.metric.MetricFormatter;
import ro.priderix.boditrax.model.Goal;
import ro.priderix.boditrax.model.MetricScale;
import ro.priderix.boditrax.model.OAuthToken;
import ro.priderix.boditrax.network.BoditraxApiClient;
import ro.boditrax.fitnessfirst.R;

/**
 * The interfaces make this fragment the callback target for its helpers: the API client reports
 * HTTP and token statuses into onRequestStatus and onTokenStatus, onRefreshComplete navigates back
 * after a refresh, onFlagChanged(false) hides the cover and onConnectionChanged tracks
 * connectivity.
 */
public class GoalValueFragment extends ComponentNavigationFragment
        implements BooleanListener, ToggleListener, IndexListener, IntListener, FragmentNavigationListener {
	
	/**
	 * Assigned only on the token-refresh path of the confirm click and read by TokenRefreshTask,
	 * so it has to be set before that task executes.
	 */
	private BoditraxApiClient apiClient;
	private ResponseParser jsonParser;
	/**
	 * Credentials read from user preferences just before a token refresh and handed to
	 * TokenRefreshTask as its two parameters.
	 */
	private String username;
	private String password;
	/**
	 * Scale parsed by MetricScaleTask on HTTP 200; the unit checks, limits, labels and submit
	 * tasks all read it, so it has to be loaded before the confirm button is used.
	 */
	private MetricScale metricScale;
	/**
	 * Fragment whose root view receives the inflated layout and whose activity supplies the UI
	 * thread, the inflater and the drawables.
	 */
	private Fragment parentFragment;
	/**
	 * Views owned by the host screen; showCover dims and disables confirmIcon and spins
	 * loadingIcon, and hideCover undoes both.
	 */
	private ImageView confirmIcon;
	private ImageView loadingIcon;
	/**
	 * Range bounds as the scale reports them; the paired layouts compare them directly with totals
	 * in pounds, inches or centimeters.
	 */
	private double rangeMin;
	private double rangeMax;
	/**
	 * Goal start, current and target figures that updateArcProgress turns into a percentage;
	 * goalValue is also rewritten by the apply methods as the wheels move.
	 */
	private double startValue;
	private double currentValue;
	private double goalValue;
	private int profileId;
	/**
	 * Body metric type; it selects the scale request path, the title lookup key and the type of a
	 * newly created goal.
	 */
	private int goalType;
	/**
	 * Limits the wheels are clamped to. In the plain layout they are scaled to whole wheel units
	 * and minLimit holds the magnitude of a negative minimum, e.g. range -5.0 to 20.0 with one
	 * decimal gives minLimit 50 and maxLimit 200; in the stone layout they hold the range
	 * truncated to whole pounds.
	 */
	private int minLimit;
	private int maxLimit;
	/**
	 * Integer wheel readings of the four/five, three, two and one wheel layouts, in scaled units
	 * before decimals are applied.
	 */
	private int pickedValue;
	private int pickedLow3;
	private int pickedLow2;
	private int pickedLow1;
	/**
	 * Status codes written by the API client callbacks during a background request and read
	 * afterwards by the task that made that request.
	 */
	private int responseCode;
	private int httpStatus;
	/**
	 * Magnitude of the scale's current value, rounded to whole units or to scaled tenths or
	 * hundredths; used to preset the wheels when there is no goal.
	 */
	private int roundedCurrent;
	/**
	 * isConnected follows onConnectionChanged while hasConnection is a snapshot taken in the
	 * constructor; both network tasks proceed if either is true.
	 */
	private boolean isConnected;
	/**
	 * Two-element [stones, pounds] results of splitStonePounds for the range, the current value
	 * and the goal.
	 */
	private int[] minSplit;
	private int[] maxSplit;
	private int[] currentSplit;
	private int[] goalSplit;
	/**
	 * Digit strings of the stone ("High") and pound ("Low") parts, used to preset the stone wheels
	 * or as targets when a pick is animated back into range.
	 */
	private String[] minHighDigits;
	private String[] minLowDigits;
	private String[] maxHighDigits;
	private String[] maxLowDigits;
	private String[] currentHighDigits;
	private String[] currentLowDigits;
	private String[] goalHighDigits;
	private String[] goalLowDigits;
	/**
	 * Digit strings of the feet-or-meters ("Primary") and inches-or-centimeters ("Secondary")
	 * parts for the paired wheels.
	 */
	private String[] minPrimaryDigits;
	private String[] minSecondaryDigits;
	private String[] maxPrimaryDigits;
	private String[] maxSecondaryDigits;
	private String[] currentPrimaryDigits;
	private String[] currentSecondaryDigits;
	private String[] goalPrimaryDigits;
	private String[] goalSecondaryDigits;
	private String refreshToken;
	private String sessionToken;
	private MyApplication app;
	private Button confirmButton;
	private Goal goal;
	private boolean hasConnection;
	private TextView setValueText;
	private TextView primaryUnitText;
	private TextView secondaryUnitText;
	private RelativeLayout ftmLayout;
	private RelativeLayout stLbLayout;
	/**
	 * Digits of goalScaled, read by setPickerDigits when a goal exists.
	 */
	private String[] goalDigits;
	/**
	 * Decimal places of the unit; getPickedValue and scaleByDecimals handle 0, 1 and 2 and give 0
	 * for anything else.
	 */
	private int decimalPlaces;
	/**
	 * Upper and lower parts of the range, current and goal values, produced by extractPrimary and
	 * extractSecondary.
	 */
	private int rangeMinPrimary;
	private int rangeMinSecondary;
	private int rangeMaxPrimary;
	private int rangeMaxSecondary;
	private int currentPrimaryValue;
	private int currentSecondaryValue;
	private int goalPrimaryValue;
	private int goalSecondaryValue;
	/**
	 * Magnitude of goalValue scaled by 10 or 100 for decimal units, so it can be laid out digit by
	 * digit on the plain wheels.
	 */
	private int goalScaled;
	private TextView metricUnitText;
	private TextView oneDecimalText; 
	private TextView twoDecimalText; 
	private LinearLayout coverLayout;
	/**
	 * Placeholder until inflateLayout replaces it with the handler that processes message 0; a
	 * plain Handler does nothing with a message sent to it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Last percentage computed by updateArcProgress.
	 */
	private int progressPercent;
	private ColorArcProgressBar arcProgressBar;

	
	//picker declaration
	private NumberPicker signPicker;
	/**
	 * Plain-layout wheels, one digit each; with decimals the rightmost wheels hold tenths or
	 * hundredths, so their place value depends on decimalPlaces.
	 */
	private NumberPicker onesPicker;
	private NumberPicker tensPicker;
	private NumberPicker hundredsPicker;
	private NumberPicker thousandsPicker;
	private NumberPicker tenThousandsPicker;
	
	//Stone lbs Pickers
	private NumberPicker stLbOnesPicker;
	private NumberPicker stLbTensPicker;
	private NumberPicker stLbHundredsPicker;
	private NumberPicker stLbThousandsPicker;
	
	//Feet Meters pickers
	private NumberPicker ftmOnesPicker;
	private NumberPicker ftmTensPicker;
	private NumberPicker ftmHundredsPicker;
	private NumberPicker ftmThousandsPicker;


	/**
	 * Leaves every field at its default; the working setup comes from the other constructor.
	 */
	public GoalValueFragment() {}

/**
 * Captures the host views and session data, then starts fetching the metric scale at once.
 * inflateLayout has to run before that fetch completes, because the result is acted on only
 * through the handler it installs.
 */
@SuppressLint("ValidFragment")
	public GoalValueFragment(Goal goal, int goalType , MyApplication app, Fragment parentFragment, ImageView confirmIcon, ImageView loadingIcon)
	{
		this.app = app;
		this.parentFragment = parentFragment;
		this.goalType = goalType;
		this.goal = goal;
		this.loadingIcon = loadingIcon;
		this.confirmIcon = confirmIcon;
		// Connection state is read once here and kept in hasConnection for the network tasks.
		hasConnection = app.getSessionManager().isConnected();
		jsonParser = app.getJsonParser();
		// Access token used by both network tasks until TokenRefreshTask replaces it.
		sessionToken = app.getUserPreferences().getAccessToken();
		profileId = app.getUserPreferences().getPosition();
		new MetricScaleTask().execute(goalType);
	}
	
	/**
	 * Undoes showCover on the UI thread: hides the cover, stops it taking touches, re-enables the
	 * confirm icon and back navigation, and stops the spinner by clearing its animation.
	 */
	private void hideCover() {
		parentFragment.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				coverLayout.setVisibility(View.INVISIBLE);
				coverLayout.setClickable(false);
				confirmIcon.setEnabled(true);
				setBackBlocked(false);
				confirmIcon.setAlpha(1f);
				loadingIcon.clearAnimation();
				
			}
		});
	}

	
	/**
	 * Replaces the parent's content with layoutId, binds the views, draws the initial arc, wires
	 * the confirm button and installs the handler that builds the wheels once the scale arrives.
	 */
	public void inflateLayout(int layoutId, View view)
	{

		LayoutInflater inflater = (LayoutInflater)
				parentFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View newView = inflater.inflate(layoutId, null);
		// The parent's root view is the container, so the new layout replaces everything it held.
		ViewGroup container = (ViewGroup) parentFragment.getView();

		if (container != null) {
			container.removeAllViews();
		}

		
		if (container != null) {
			container.addView(newView);
			}
		// Without a container the views are looked up in a separately inflated
		// fragment_set_new_goal_value, so the fields set by setupViews are non-null either way.
		if (container == null)
			setupViews(inflater.inflate(R.layout.fragment_set_new_goal_value, null));
		else
		setupViews(container); 
		
		// Only with an existing goal; setupViews has just loaded startValue, currentValue and
		// goalValue from it.
		if (goal != null)
		{
			updateArcProgress(arcProgressBar);		
		}


		//verify if token expired and refresh based on client secret and id
		confirmButton.setOnClickListener(new View.OnClickListener() {
		
			// Submits the value chosen in the layout that matches the unit, refreshing the access
			// token first when it is about to expire; in the plain layout a value past its limit
			// returns without submitting.
			@Override
			public void onClick(View v) {
				if (isTokenExpiring() == true)
				{
					// apiClient and the credentials are fetched here because TokenRefreshTask
					// reads them when it runs.
					apiClient = app.getApiClient();
					username = app.getUserPreferences().getUsername();
					password = app.getUserPreferences().getPassword();
					// The callback runs from onPostExecute on the UI thread, and only after a 200
					// token response, so on a failed refresh nothing is submitted.
					new TokenRefreshTask(new SimpleCallback()
					{

						@Override
						public void onComplete() {

							if (isStoneLb() == false)
							{
							
								if (isFeetInches() ==false && isMetricUnit() ==false ) {

									// A plain picked value above maxLimit, or a negative one
									// beyond minLimit, is dropped without submitting, and the
									// cover and refresh are skipped too.
									if (getPickedValue() <= (signPicker.getVisibility() == View.VISIBLE && signPicker.getValue() != 0 ? minLimit : maxLimit)) {
										submitCurrentValue();
									} else {
										return;
									}
								}
								else
								{
									// Feet and inches are submitted as total inches, meters and
									// centimeters as total centimeters.
									new SubmitValueTask().execute((double)getFeetMetersValue());

								}
							}
							else
							{
								// Stones and pounds are submitted as total pounds.
								new SubmitValueTask().execute(getStoneLbValue());

							}
							// The cover goes up after the submit task starts; this fragment is
							// passed as the refresh listener, whose onRefreshComplete navigates
							// back and onFlagChanged(false) takes the cover down.
							showCover();
							RefreshManager.getInstance(app, GoalValueFragment.this).refreshFromFragment(parentFragment,GoalValueFragment.this);
						}
					}).execute(username,password);
					
				}
				else
				{

					// Same unit dispatch as the refresh path, sending with the stored session
					// token.
					if (isStoneLb() == false) {
						
						if (isFeetInches() ==false && isMetricUnit() ==false ) {

							// The limit is minLimit when the sign wheel is visible and set to "-",
							// otherwise maxLimit.
							if (getPickedValue() <= (signPicker.getVisibility() == View.VISIBLE && signPicker.getValue() != 0 ? minLimit : maxLimit)) {
								submitCurrentValue();
							} else {
								return;
							}
						}
						else
						{
							new SubmitValueTask().execute((double)getFeetMetersValue());
						}
					}
					else
					{
						new SubmitValueTask().execute(getStoneLbValue());
					}
					showCover();
					RefreshManager.getInstance(app, GoalValueFragment.this).refreshFromFragment(parentFragment,GoalValueFragment.this);
		
				}
			}
		});


		// Created inside inflateLayout, so it is bound to the looper of the thread calling it;
		// MetricScaleTask's onPostExecute sends message 0 here once the scale is parsed.
		handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
            	Log.d(TAG,"handle message method entered!");
            	// Message 0 is the only message handled; anything else is ignored.
            	if (msg.what == 0)
				{
            		Log.d(TAG,"handle message- case 0 -entered!");
            		// Arc title and unit label are set from the scale before any layout is chosen.
            		updateTitleAndUnit();
            		// The current value is rounded to a whole-number magnitude. With decimals it
            		// is rounded in tenths or hundredths instead, to match the scaled limits.
            		roundedCurrent = (int) Math.round(Math.abs(metricScale.getCurrent()));

					// Stone/pound scales take the else branch; here the range is read for the
					// paired and plain layouts.
					if (isStoneLb() == false) {
						rangeMin = metricScale.getRange().getMin();
						rangeMax = metricScale.getRange().getMax();
						if (isFeetInches() || isMetricUnit()) {

							// Inches run 0 to 11, so the tens wheel for inches is limited to 0 or
							// 1.
							if (isFeetInches()) {
								ftmTensPicker.setMaxValue(1);
							}

							if (goal != null)
							{
                                // The goal is split with its own unit symbols, e.g. a goal of 70
                                // with feet-and-inch symbols gives 5 and 10, so digits 5 and 1, 0.
                                goalPrimaryValue = extractPrimary(Math.round(goalValue),goal.getUnit().getSymbols());
								goalSecondaryValue = extractSecondary(Math.round(goalValue), goal.getUnit().getSymbols());

								goalPrimaryDigits = toDigitArray(goalPrimaryValue);
								goalSecondaryDigits = toDigitArray(goalSecondaryValue);
							}

							primaryUnitText.setText(metricScale.getUnit().getPrimary_symbol());
							secondaryUnitText.setText(metricScale.getUnit().getSecondary_symbol());
							// Each range bound is split with the primary symbol for the upper
							// wheels and the secondary symbol for the lower ones, e.g. 175 with m
							// and cm gives 1 and 75.
							rangeMinPrimary = extractPrimary(rangeMin,metricScale.getUnit().getPrimary_symbol());

							rangeMinSecondary = extractSecondary(rangeMin,metricScale.getUnit().getSecondary_symbol());
							minPrimaryDigits = toDigitArray(rangeMinPrimary);
							minSecondaryDigits = toDigitArray(rangeMinSecondary);

							rangeMaxPrimary = extractPrimary(rangeMax,metricScale.getUnit().getPrimary_symbol());
							rangeMaxSecondary = extractSecondary(rangeMax,metricScale.getUnit().getSecondary_symbol());
							maxPrimaryDigits = toDigitArray(rangeMaxPrimary);
							maxSecondaryDigits = toDigitArray(rangeMaxSecondary);

							// The current value is split the same way to preset the wheels when
							// there is no goal.
							currentPrimaryValue = extractPrimary(roundedCurrent,metricScale.getUnit().getPrimary_symbol());
							currentSecondaryValue = extractSecondary(roundedCurrent,metricScale.getUnit().getSecondary_symbol());
							currentPrimaryDigits = toDigitArray(currentPrimaryValue);

							currentSecondaryDigits = toDigitArray(currentSecondaryValue);

							Log.d(TAG,"Min feet/meters: "+rangeMinPrimary + " Min inch/cm: "+rangeMinSecondary);
							Log.d(TAG,"Max feet/meters: "+rangeMaxPrimary + " Max inch/cm: "+rangeMaxSecondary);
							// The paired layout is shown and preset before its listeners are
							// attached.
							ftmLayout.setVisibility(View.VISIBLE);
							setFeetPickers();
							attachFeetListeners();
						}
						else
						{
                            updateUnitText();

                            // Decimal places decide how the range is scaled into whole wheel
                            // units.
                            decimalPlaces = metricScale.getUnit().getDecimals();
                            // Both limits start at zero; a decimal count other than 0, 1 or 2
                            // leaves them there.
                            maxLimit = 0;
                            minLimit = 0;

                            // A negative lower bound shows the sign wheel; minLimit then holds its
                            // magnitude.
                            if (rangeMin < 0) {
                                signPicker.setVisibility(View.VISIBLE);
                            }

                            // A negative goal also shows the sign wheel and presets it to "-".
                            if (goalValue < 0)
                            {
                                signPicker.setVisibility(View.VISIBLE);
                                signPicker.setValue(1);
                            }

                            if (decimalPlaces == 0) {
                                // With no decimals the goal magnitude is rounded and the range
                                // truncated, e.g. range 0 to 250 gives minLimit 0 and maxLimit
                                // 250.
                                if (goal != null)
									goalScaled = (int) Math.abs(Math.round(goalValue));
                                maxLimit = (int) rangeMax;
                                minLimit = (int) Math.abs(rangeMin);
                                oneDecimalText.setVisibility(View.INVISIBLE);

	               			} else if (decimalPlaces == 1) {
	               				// One decimal: the goal magnitude and the limits are multiplied by
	               				// 10 and truncated, e.g. a maximum of 20.5 gives maxLimit 205,
	               				// shown on three wheels.
	               				if (goal != null)
	               					goalScaled = (int) Math.abs(goalValue*10);
	               				oneDecimalText.setVisibility(View.VISIBLE);
	               				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) oneDecimalText.getLayoutParams();
	               				// The point label is pulled left by half its own width; getWidth
	               				// returns 0 until the view has been laid out.
	               				params.setMargins(-oneDecimalText.getWidth() / 2, 0, 0, 0);
	               				oneDecimalText.setLayoutParams(params);
	               				maxLimit = (int) (rangeMax * 10);
	               				minLimit = (int) Math.abs(rangeMin * 10);
	               				// The current value is rescaled to tenths, e.g. 72.46 becomes 725.
	               				roundedCurrent = (int) Math.round(Math.abs(metricScale.getCurrent()) * 10);

	               			} else if (decimalPlaces == 2) {

	               				// Two decimals: values are multiplied by 100 and rounded, e.g. a
	               				// maximum of 9.99 gives maxLimit 999.
	               				if (goal != null)
	               					goalScaled = (int) Math.round(Math.abs(goalValue*100));
	               				oneDecimalText.setVisibility(View.INVISIBLE);
	               				twoDecimalText.setVisibility(View.VISIBLE);
	               				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) twoDecimalText.getLayoutParams();
	               				// Here the label gets a negative right margin of half its width
	               				// instead.
	               				params.setMargins(0, 0, -twoDecimalText.getWidth() / 2, 0);
	               				twoDecimalText.setLayoutParams(params);
	               				maxLimit = (int) Math.round(rangeMax * 100);
	               				minLimit = (int) Math.round(Math.abs(rangeMin * 100));
	               				roundedCurrent = (int) Math.round(Math.abs(metricScale.getCurrent()) * 100);

	               			}

	               			// Digits of maxLimit, used both to count wheels and as the targets
	               			// when a pick above the maximum is animated back.
	               			String[] maxAsString = toDigitArray(maxLimit);
	               			// Padded with zeros to the width of maxAsString, so each picker has a min digit.
	               			String[] minDigits = String.format("%0" + maxAsString.length + "d", minLimit).split("(?<=.)");
	               			// currentDigits and goalDigits feed setPickerDigits; with no goal,
	               			// goalScaled is not set here.
	               			String[] currentDigits = toDigitArray(roundedCurrent);
	               			goalDigits = toDigitArray(goalScaled);

	               			// Presets the plain wheels from the goal, or from the current value
	               			// and its sign when there is no goal.
	               			setPickerDigits(currentDigits);

	               			// How many pickers are shown, and which listener set is used, is
	               			// chosen by the number of digits in maxLimit. Values of 100000 or more
	               			// match no branch and get no listeners.
	               			if (maxLimit < 10) {
	               				// e.g. maxLimit 7: one wheel, checked by applyOneDigitValue.
	               				onesPicker.setVisibility(View.VISIBLE);
	               				attachOneDigitListener(maxAsString,minDigits);
	               			}

	               			if (maxLimit < 100 && maxLimit >= 10) {
	               				// e.g. maxLimit 45: two wheels, checked by applyTwoDigitValue.
	               				tensPicker.setVisibility(View.VISIBLE);
	               				onesPicker.setVisibility(View.VISIBLE);
	               				attachTwoDigitListener(maxAsString,minDigits);
	               			}
	               			if (maxLimit < 1000 && maxLimit >= 100) {
	               				// e.g. maxLimit 205 with one decimal: three wheels, checked by
	               				// applyThreeDigitValue.
	               				hundredsPicker.setVisibility(View.VISIBLE);
	               				tensPicker.setVisibility(View.VISIBLE);
	               				onesPicker.setVisibility(View.VISIBLE);
	               				attachThreeDigitListener(maxAsString,minDigits);
	               			}
	               			if (maxLimit < 10000 && maxLimit >= 1000) {
	               				// Four wheels for 1000 to 9999; applyFourDigitValue also handles
	               				// the sign wheel.
	               				thousandsPicker.setVisibility(View.VISIBLE);
	               				hundredsPicker.setVisibility(View.VISIBLE);
	               				tensPicker.setVisibility(View.VISIBLE);
	               				onesPicker.setVisibility(View.VISIBLE);
	               				attachFourDigitListeners(maxAsString,minDigits);
	               			}

	               			if (maxLimit < 100000 && maxLimit >= 10000) {
	               				// Five wheels for 10000 to 99999; applyFiveDigitValue does not
	               				// consult the sign wheel.
	               				tenThousandsPicker.setVisibility(View.VISIBLE);
	               				thousandsPicker.setVisibility(View.VISIBLE);
	               				hundredsPicker.setVisibility(View.VISIBLE);
	               				tensPicker.setVisibility(View.VISIBLE);
	               				onesPicker.setVisibility(View.VISIBLE);
	               				attachFiveDigitListeners(maxAsString,minDigits);
	               			}
						}

					}
					else
					{
						if (goal != null) {

							// Goal pounds are split into stones and pounds, e.g. 150 gives [10,
							// 10] and digit strings 1, 0 and 1, 0.
							goalSplit = splitStonePounds(Math.round(goalValue));
							goalHighDigits = toDigitArray(goalSplit[0]);
							goalLowDigits = toDigitArray(goalSplit[1]);
						}

						rangeMin = metricScale.getRange().getMin();
						rangeMax = metricScale.getRange().getMax();
						// Limits are whole pounds here; stone/pound scales are not scaled by
						// decimals or given a sign wheel.
						maxLimit = (int) rangeMax;

	               		minLimit = (int) rangeMin ;
	               		// The split limits supply the digits the wheels are animated to when a
	               		// pick leaves the range.
	               		minSplit = splitStonePounds(minLimit);
	               		maxSplit = splitStonePounds(maxLimit);
	               		minHighDigits = toDigitArray(minSplit[0]);
	               		minLowDigits = toDigitArray(minSplit[1]);
	               		maxHighDigits = toDigitArray(maxSplit[0]);
	               		maxLowDigits = toDigitArray(maxSplit[1]);

						// roundedCurrent here is the whole-unit rounded magnitude from the top of
						// the handler, used when there is no goal.
						currentSplit = splitStonePounds(roundedCurrent);
						currentHighDigits = toDigitArray(currentSplit[0]);
						currentLowDigits  = toDigitArray(currentSplit[1]);

						// Wheels are preset, the layout is shown, then the listeners are attached.
						setStoneLbPickers();
						stLbLayout.setVisibility(View.VISIBLE);
						attachStoneLbListeners();
	           	
					}
				}
			}
        };

}

	/**
	 * Loads the goal figures for the arc and binds every view in the given root, giving each wheel
	 * a 0 to 9 range without wrapping; the unit-specific limits are set later by the handler.
	 */
	public void setupViews(View view)
	{
		if (goal != null)
		{
			startValue = goal.getStart();
			currentValue = goal.getCurrent();
			// A missing goal string counts as 0, which updateArcProgress treats as no progress; a
			// non-numeric string makes Double.parseDouble throw NumberFormatException.
			goalValue = (goal.getGoal()!= null ?Double.parseDouble(goal.getGoal()):0);
		
		}
		signPicker = (NumberPicker) view.findViewById(R.id.positive_negative_numberPicker);

		// Displayed labels map index 0 to "+" and 1 to "-"; the rest of the code reads the index.
		String[] showSigns = new String[]{"+", "-"};

		signPicker.setMinValue(0);
		signPicker.setMaxValue(showSigns.length-1);
		signPicker.setDisplayedValues(showSigns);
		// Without wrapping, scrolling past an end stops instead of jumping from 9 to 0; the same
		// holds for every wheel below.
		signPicker.setWrapSelectorWheel(false);

		
		stLbLayout = (RelativeLayout) view.findViewById(R.id.number_picker_r_layout_for_st_lb);
		onesPicker = (NumberPicker) view.findViewById(R.id.numberPicker1);
			onesPicker.setMaxValue(9);
			onesPicker.setMinValue(0);
			onesPicker.setWrapSelectorWheel(false);

		
		tensPicker = (NumberPicker) view.findViewById(R.id.numberPicker2);
			tensPicker.setMaxValue(9);
			tensPicker.setMinValue(0);
			tensPicker.setWrapSelectorWheel(false);


		hundredsPicker = (NumberPicker) view.findViewById(R.id.numberPicker3);
			hundredsPicker.setMaxValue(9);
			hundredsPicker.setMinValue(0);
			hundredsPicker.setWrapSelectorWheel(false);

		
		thousandsPicker = (NumberPicker) view.findViewById(R.id.numberPicker4);
			thousandsPicker.setMaxValue(9);
			thousandsPicker.setMinValue(0);
			thousandsPicker.setWrapSelectorWheel(false);

		
		tenThousandsPicker = (NumberPicker) view.findViewById(R.id.numberPicker5);
			tenThousandsPicker.setMaxValue(9);
			tenThousandsPicker.setMinValue(0);
			tenThousandsPicker.setWrapSelectorWheel(false);

		
		stLbOnesPicker = (NumberPicker) view.findViewById(R.id.st_lb_numberPicker1);
			stLbOnesPicker.setMaxValue(9);
			stLbOnesPicker.setMinValue(0);
			stLbOnesPicker.setWrapSelectorWheel(false);

		
		stLbTensPicker = (NumberPicker) view.findViewById(R.id.st_lb_numberPicker2);
			// The pound tens digit runs 0 to 1, so pounds can read 0 to 19; values above 13 are
			// animated back by applyStoneLbValue.
			stLbTensPicker.setMaxValue(1);
			stLbTensPicker.setMinValue(0);
			stLbTensPicker.setWrapSelectorWheel(false);

		
		stLbHundredsPicker = (NumberPicker) view.findViewById(R.id.st_lb_numberPicker3);
			stLbHundredsPicker.setMaxValue(9);
			stLbHundredsPicker.setMinValue(0);
			stLbHundredsPicker.setWrapSelectorWheel(false);

		
		stLbThousandsPicker = (NumberPicker) view.findViewById(R.id.st_lb_numberPicker4);
			stLbThousandsPicker.setMaxValue(9);
			stLbThousandsPicker.setMinValue(0);
			stLbThousandsPicker.setWrapSelectorWheel(false);

		
		primaryUnitText = (TextView) view.findViewById(R.id.ft_m_text_view);
		
		secondaryUnitText = (TextView) view.findViewById(R.id.cm_in_text_view);
		
		//Feet and meters pickers initiate views
		
		ftmLayout = (RelativeLayout) view.findViewById(R.id.number_picker_r_layout_for_feet_or_meters);
		
		ftmOnesPicker = (NumberPicker) view.findViewById(R.id.ft_m_numberPicker1);
		ftmOnesPicker.setMaxValue(9);
		ftmOnesPicker.setMinValue(0);
		ftmOnesPicker.setWrapSelectorWheel(false);
		
		ftmTensPicker = (NumberPicker) view.findViewById(R.id.ft_m_numberPicker2);
		// Set to 0 to 9 here; the handler lowers it to 1 for feet and inches.
		ftmTensPicker.setMaxValue(9);
		ftmTensPicker.setMinValue(0);
		ftmTensPicker.setWrapSelectorWheel(false);
		
		ftmHundredsPicker = (NumberPicker) view.findViewById(R.id.ft_m_numberPicker3);
		ftmHundredsPicker.setMaxValue(9);
		ftmHundredsPicker.setMinValue(0);
		ftmHundredsPicker.setWrapSelectorWheel(false);
		
		ftmThousandsPicker= (NumberPicker) view.findViewById(R.id.ft_m_numberPicker4);
		ftmThousandsPicker.setMaxValue(9);
		ftmThousandsPicker.setMinValue(0);
		ftmThousandsPicker.setWrapSelectorWheel(false);

		
		confirmButton = (Button) view.findViewById(R.id.selectGoal_set_button);
		confirmButton.setTypeface(app.getGillSansLightTypeface());

		// Grey overlay shown by showCover while the submission and refresh are in progress.
		coverLayout = (LinearLayout) view.findViewById(R.id.animation_cover_grey_layout);

		setValueText = (TextView) view.findViewById(R.id.setValueTextView);
		metricUnitText = (TextView) view.findViewById(R.id.metric_unit_textView);
		setValueText.setTypeface(app.getGillSansLightTypeface());
		oneDecimalText = (TextView) view.findViewById(R.id.oneDecimalPointTextView);
		oneDecimalText.setTypeface(app.getGillSansLightTypeface());
		twoDecimalText = (TextView) view.findViewById(R.id.twoDecimalPointTextView);
		twoDecimalText.setTypeface(app.getGillSansLightTypeface());
		metricUnitText.setTypeface(app.getGillSansLightTypeface());

		// Arc drawn by updateArcProgress and titled by updateTitleAndUnit.
		arcProgressBar = (ColorArcProgressBar) view.findViewById(R.id.arcProgressBarNewGoal);
		
	}
	
	/**
	 * Presets the plain wheels right-aligned, last digit on the ones wheel: from goalDigits when a
	 * goal exists, otherwise from currentDigits after setting the sign wheel. e.g. [1, 2, 3] sets
	 * hundreds 1, tens 2, ones 3; arrays longer than five leave the wheels unchanged.
	 */
	private void setPickerDigits(String[] currentDigits)
	{
		if (goal != null)
		{
			switch (goalDigits.length) {
			case 1:
				onesPicker.setValue(Integer.parseInt(goalDigits[0]));
				break;

			case 2:
					tensPicker.setValue(Integer.parseInt(goalDigits[0]));
					onesPicker.setValue(Integer.parseInt(goalDigits[1]));
			break;

			case 3:
					onesPicker.setValue(Integer.parseInt(goalDigits[2]));
					tensPicker.setValue(Integer.parseInt(goalDigits[1]));
					hundredsPicker.setValue(Integer.parseInt(goalDigits[0]));
			break;

			case 4:
					onesPicker.setValue(Integer.parseInt(goalDigits[3]));
					tensPicker.setValue(Integer.parseInt(goalDigits[2]));
					hundredsPicker.setValue(Integer.parseInt(goalDigits[1]));
					thousandsPicker.setValue(Integer.parseInt(goalDigits[0]));
			break;

			case 5:
					onesPicker.setValue(Integer.parseInt(goalDigits[4]));
					tensPicker.setValue(Integer.parseInt(goalDigits[3]));
					hundredsPicker.setValue(Integer.parseInt(goalDigits[2]));
					thousandsPicker.setValue(Integer.parseInt(goalDigits[1]));
					tenThousandsPicker.setValue(Integer.parseInt(goalDigits[0]));
			break;

		}

			}
		else
		{

            // The sign comes from the signed current value, because currentDigits holds only its
            // magnitude.
            if (metricScale.getCurrent() < 0) {
                signPicker.setValue(1);
            } else{
                signPicker.setValue(0);
            }

			switch (currentDigits.length) {
				case 1:
					onesPicker.setValue(Integer.parseInt(currentDigits[0]));
					break;

				case 2:
					tensPicker.setValue(Integer.parseInt(currentDigits[0]));
					onesPicker.setValue(Integer.parseInt(currentDigits[1]));
					break;

				case 3:
					onesPicker.setValue(Integer.parseInt(currentDigits[2]));
					tensPicker.setValue(Integer.parseInt(currentDigits[1]));
					hundredsPicker.setValue(Integer.parseInt(currentDigits[0]));
					break;

				case 4:
					onesPicker.setValue(Integer.parseInt(currentDigits[3]));
					tensPicker.setValue(Integer.parseInt(currentDigits[2]));
					hundredsPicker.setValue(Integer.parseInt(currentDigits[1]));
					thousandsPicker.setValue(Integer.parseInt(currentDigits[0]));
					break;

				case 5:
					onesPicker.setValue(Integer.parseInt(currentDigits[4]));
					tensPicker.setValue(Integer.parseInt(currentDigits[3]));
					hundredsPicker.setValue(Integer.parseInt(currentDigits[2]));
					thousandsPicker.setValue(Integer.parseInt(currentDigits[1]));
					tenThousandsPicker.setValue(Integer.parseInt(currentDigits[0]));
					break;

			}
		}
	}
	/**
	 * One listener on the ones wheel: any scroll state change disables the confirm button, and
	 * once scrolling stops the value is checked. NumberPicker keeps a single scroll listener, so
	 * this replaces any earlier one.
	 */
	private void attachOneDigitListener(final String[] maxAsString, final String[] minDigits)
	{
		onesPicker.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);

				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					applyOneDigitValue(maxAsString, minDigits);
				}
			}
		});
	}
	
    /**
     * Puts the same disable-then-check listener on all five plain wheels, each calling
     * applyFiveDigitValue when it comes to rest.
     */
    private void attachFiveDigitListeners(final String[] maxAsString ,final String[] minDigits)

	{
			tenThousandsPicker.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChange(NumberPicker view, int scrollState) {

					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
					confirmButton.setEnabled(false);
					parentFragment.getFragmentManager().findFragmentById(R.id.container);
					
				// Only the idle state runs the check; touch and fling states just keep the button
				// disabled.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					
					applyFiveDigitValue(maxAsString,minDigits);

					}
				}
			});
			
			thousandsPicker.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChange(NumberPicker view, int scrollState) {
			
					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
					confirmButton.setEnabled(false);
					parentFragment.getFragmentManager().findFragmentById(R.id.container);

				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					applyFiveDigitValue(maxAsString,minDigits);

						}
					}
				});
			
			hundredsPicker.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChange(NumberPicker view, int scrollState) {
					
					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
					confirmButton.setEnabled(false);
					
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					applyFiveDigitValue(maxAsString,minDigits);
				}
			}
		});
			
		tensPicker.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
			
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
			{
				applyFiveDigitValue(maxAsString,minDigits);

			}

		}
		});
			
			onesPicker.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChange(NumberPicker view, int scrollState) {
					
					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
					confirmButton.setEnabled(false);

				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				{
					applyFiveDigitValue(maxAsString,minDigits);

				}

			}
			});
			
		}
		

  /**
   * Four-wheel version, routing each idle wheel to applyFourDigitValue.
   */
  private void attachFourDigitListeners(final String[] maxAsString ,final String[] minDigits)
	  {
		  
		  thousandsPicker.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChange(NumberPicker view, int scrollState) {

					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
					confirmButton.setEnabled(false);
					parentFragment.getFragmentManager().findFragmentById(R.id.container);
				
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					
					applyFourDigitValue(maxAsString,minDigits);

				}
			}
		});
			hundredsPicker.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
			
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				applyFourDigitValue(maxAsString,minDigits);
		}
	}
	});
			tensPicker.setOnScrollListener(new OnScrollListener() {
		
		@Override
		public void onScrollStateChange(NumberPicker view, int scrollState) {
			
			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
			confirmButton.setEnabled(false);
		
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			applyFourDigitValue(maxAsString,minDigits);
		}
	}
	});
			onesPicker.setOnScrollListener(new OnScrollListener() {
		
		@Override
		public void onScrollStateChange(NumberPicker view, int scrollState) {
			
			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
			confirmButton.setEnabled(false);
		
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			applyFourDigitValue(maxAsString,minDigits);
		}
	}
	});
	
}

/**
 * Animates one wheel from its current value to the digit in value over one second, stepping
 * through whole numbers. When it ends, the confirm button is re-enabled if the value now shown
 * equals a limit for the active layout; with several wheels animating together, the last check to
 * run sees the final value.
 */
private void animatePicker (final String value , final NumberPicker picker)
 {
	 ValueAnimator numberAnimation = new ValueAnimator();
	 // Object values need the custom evaluator set below; the picker value and the target are
	 // boxed as Integers.
	 numberAnimation.setObjectValues(picker.getValue(), Integer.parseInt(value));
	 numberAnimation.setInterpolator(new LinearInterpolator());
	 numberAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
	 {
		 @Override
		 public void onAnimationUpdate(ValueAnimator animation) {
			
			// The animated value is the Integer from the evaluator, turned back into an int for
			// setValue.
			picker.setValue(Integer.parseInt(String.valueOf(animation.getAnimatedValue())));
			
		}
	});
	 numberAnimation.addListener(new AnimatorListener() {
		
		@Override
		public void onAnimationStart(Animator animation) {
			
			
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
			
			
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {

			// Plain layout: getPickedValue is in display units, so the limits are scaled back
			// first, e.g. maxLimit 205 with one decimal is compared as 20.5.
			if (isStoneLb() == false && isMetricUnit() == false && isFeetInches() == false) {

				if (getPickedValue() == scaleByDecimals(maxLimit) || getPickedValue() == scaleByDecimals(minLimit)) {
			
					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
					confirmButton.setEnabled(true);
				}
			}
			else {
				if (isStoneLb() ==true) {

					// Stone layout compares total pounds with the pound limits.
					if (getStoneLbValue() == maxLimit || getStoneLbValue() == minLimit) {

						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
						confirmButton.setEnabled(true);

					}

					// Pound wheels reading 13 is the value the pound clamp animates to, so
					// reaching it enables the button.
					if (stLbTensPicker.getValue() * 10 + stLbOnesPicker.getValue() == 13)
					{

						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
						confirmButton.setEnabled(true);
					}
				}
				else
				{
					if (isFeetInches() ==true || isMetricUnit() ==true) {

						// Paired layout compares total inches or centimeters with the truncated
						// range bounds.
						if (getFeetMetersValue() == (int)rangeMin || getFeetMetersValue() == (int)rangeMax) {

							confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
							confirmButton.setEnabled(true);
						}
					}

					// Lower wheels reading 11 is the target of the inch clamp in applyFeetValue.
					if (ftmTensPicker.getValue() * 10 + ftmOnesPicker.getValue() == 11)
                    {

						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
						confirmButton.setEnabled(true);

                    }

				}
			}

			}
		
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}
	});
	numberAnimation.setEvaluator(new TypeEvaluator<Integer>() {
		
		// Linear interpolation rounded to an int, e.g. from 2 to 9 at fraction 0.5 gives
		// round(5.5) = 6.
		@Override
		public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
			return Math.round(startValue + (endValue - startValue) * fraction);
		}
	});
	// One second, the same as the delay before clamping starts.
	numberAnimation.setDuration(1000);
	numberAnimation.start();
	
}


	  
	/**
	 * Reads the four plain wheels and checks them against the limits. With the sign wheel visible,
	 * "+" picks are held to maxLimit and "-" picks to minLimit; without it a pick must lie between
	 * minLimit and maxLimit. Out of range, the button is disabled and a second later the wheels
	 * animate to the limit digits; in range, goalValue takes the displayed value, negated for "-",
	 * and the button is enabled.
	 */
	private void applyFourDigitValue(final String[] maxAsString ,final String[] minDigits)
	{

		// Integer reading before decimals, e.g. wheels 1, 2, 3, 4 give 1234.
		pickedValue  = thousandsPicker.getValue()*1000 + hundredsPicker.getValue()*100 + tensPicker.getValue()*10 + onesPicker.getValue();

		if (signPicker.getVisibility()== View.VISIBLE)
		{

            if (signPicker.getValue()==0) {

                if (pickedValue > maxLimit) {
                    confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
                    confirmButton.setEnabled(false);
                    // The delay lets the wheel settle before it is moved back; the Handler posts
                    // to the looper of the calling thread.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            animatePicker(maxAsString[0], thousandsPicker);
                            animatePicker(maxAsString[1], hundredsPicker);
                            animatePicker(maxAsString[2], tensPicker);
                            animatePicker(maxAsString[3], onesPicker);
                            // goalValue becomes the limit in display units, e.g. maxLimit 1500
                            // with one decimal gives 150.0.
                            goalValue = scaleByDecimals(maxLimit);
                            updateArcProgress(arcProgressBar);
                        }
                    }, 1000);


                } else {

                    goalValue = getPickedValue();
                    updateArcProgress(arcProgressBar);

                    confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
                    confirmButton.setEnabled(true);

                }
            }
            else if (signPicker.getValue()==1)
            {
                if (pickedValue > minLimit) {
                    confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
                    confirmButton.setEnabled(false);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            animatePicker(minDigits[0], thousandsPicker);
                            animatePicker(minDigits[1], hundredsPicker);
                            animatePicker(minDigits[2], tensPicker);
                            animatePicker(minDigits[3], onesPicker);
                            // The lower limit is stored negative, since minLimit is a magnitude.
                            goalValue = 0-scaleByDecimals(minLimit);
                            updateArcProgress(arcProgressBar);
                        }
                    }, 1000);

                } else {

                    goalValue = 0-(getPickedValue());
                    updateArcProgress(arcProgressBar);

                    confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
                    confirmButton.setEnabled(true);



                }
            }

			// A new sign listener is set on each check, so flipping the sign re-runs the same test
			// against the other limit with the current wheels.
			signPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    pickedValue  = thousandsPicker.getValue()*1000 + hundredsPicker.getValue()*100 + tensPicker.getValue()*10 + onesPicker.getValue();

                    if (signPicker.getValue()==0) {

                        if (pickedValue > maxLimit) {
                            confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
                            confirmButton.setEnabled(false);
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    animatePicker(maxAsString[0], thousandsPicker);
                                    animatePicker(maxAsString[1], hundredsPicker);
                                    animatePicker(maxAsString[2], tensPicker);
                                    animatePicker(maxAsString[3], onesPicker);
                                    goalValue = scaleByDecimals(maxLimit);
                                    updateArcProgress(arcProgressBar);
                                }
                            }, 1000);


                        } else {

                            goalValue = getPickedValue();
                            updateArcProgress(arcProgressBar);

                            confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
                            confirmButton.setEnabled(true);

                        }
                    }
                    else if (signPicker.getValue()==1)
                    {
                        if (pickedValue > minLimit) {
                            confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
                            confirmButton.setEnabled(false);
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    animatePicker(minDigits[0], thousandsPicker);
                                    animatePicker(minDigits[1], hundredsPicker);
                                    animatePicker(minDigits[2], tensPicker);
                                    animatePicker(minDigits[3], onesPicker);
                                    goalValue = 0-scaleByDecimals(minLimit);
                                    updateArcProgress(arcProgressBar);
                                }
                            }, 1000);

                        } else {

                            goalValue = 0-(getPickedValue());
                            updateArcProgress(arcProgressBar);

                            confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
                            confirmButton.setEnabled(true);



                        }
                    }

                }
            });

		}
		else
		{

		// Unsigned range: minDigits is zero-padded to four digits, e.g. minLimit 500 gives 0, 5,
		// 0, 0, so a pick of 400 animates back to 0500.
		if (pickedValue > maxLimit) {

			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
			confirmButton.setEnabled(false);

			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					animatePicker(maxAsString[0], thousandsPicker);
					animatePicker(maxAsString[1], hundredsPicker);
					animatePicker(maxAsString[2], tensPicker);
					animatePicker(maxAsString[3], onesPicker);
					goalValue = scaleByDecimals(maxLimit);
					updateArcProgress(arcProgressBar);
				}
			}, 1000);
		} else if (pickedValue < minLimit) {
			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
			confirmButton.setEnabled(false);

			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					animatePicker(minDigits[0], thousandsPicker);
					animatePicker(minDigits[1], hundredsPicker);
					animatePicker(minDigits[2], tensPicker);
					animatePicker(minDigits[3], onesPicker);
					goalValue = scaleByDecimals(minLimit);
					updateArcProgress(arcProgressBar);
				}
			}, 1000);

		} else {

			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
			confirmButton.setEnabled(true);
			// In range: the displayed value becomes the goal.
			goalValue = getPickedValue();
			updateArcProgress(arcProgressBar);

		}

	}

}
	
/**
 * Five-wheel check without sign handling: a pick above maxLimit or below minLimit is animated back
 * to that limit after one second, and any other pick becomes the goal and enables the button.
 */
private void applyFiveDigitValue(final String[] maxAsString ,final String[] minDigits)
{

	
	// e.g. wheels 1, 2, 3, 4, 5 give 12345.
	pickedValue  = tenThousandsPicker.getValue()*10000+ thousandsPicker.getValue()*1000 + hundredsPicker.getValue()*100 + tensPicker.getValue()*10 + onesPicker.getValue();
	
	if (pickedValue > maxLimit) {

		confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
		confirmButton.setEnabled(false);
		final Handler handler = new Handler();
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				animatePicker(maxAsString[0], tenThousandsPicker);
				animatePicker(maxAsString[1], thousandsPicker);
				animatePicker(maxAsString[2], hundredsPicker);
				animatePicker(maxAsString[3], tensPicker);
				animatePicker(maxAsString[4], onesPicker);
				goalValue = scaleByDecimals(maxLimit);
				updateArcProgress(arcProgressBar);
			}
		}, 1000);
	
	} else {

		if (pickedValue < minLimit) {

			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
			confirmButton.setEnabled(false);
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					animatePicker(minDigits[0], tenThousandsPicker);
					animatePicker(minDigits[1], thousandsPicker);
					animatePicker(minDigits[2], hundredsPicker);
					animatePicker(minDigits[3], tensPicker);
					animatePicker(minDigits[4], onesPicker);
					goalValue = scaleByDecimals(minLimit);
					updateArcProgress(arcProgressBar);
				}
			}, 1000);

		} else {

			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
			confirmButton.setEnabled(true);
			goalValue = getPickedValue();
			updateArcProgress(arcProgressBar);

		}
		
	}

}
	/**
	 * Splits the decimal text of number after every character, e.g. 205 gives [2, 0, 5] and 0
	 * gives [0].
	 */
	private String[] toDigitArray(int number)
	{
String value = String.valueOf(number);
String[] digits = value.split("(?<=.)");
Log.d(TAG, "digits are:" + Arrays.toString(digits)+ " true");
return digits;
	}

	/**
	 * Three-wheel version, routing each idle wheel to applyThreeDigitValue.
	 */
	private void attachThreeDigitListener(final String[] maxAsString ,final String[] minDigits)
	{

		hundredsPicker.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					applyThreeDigitValue(maxAsString, minDigits);
				}
			}
		});
		tensPicker.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					applyThreeDigitValue(maxAsString, minDigits);
				}
			}
		});

		onesPicker.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					applyThreeDigitValue(maxAsString, minDigits);
				}

			}
		});

	}

	/**
	 * Three-wheel check using pickedLow3, with the same sign rules as the four-wheel version: "+"
	 * held to maxLimit, "-" to minLimit, and the unsigned range between them.
	 */
	private void applyThreeDigitValue(final String[] maxAsString ,final String[] minDigits)
	{

		
		// e.g. wheels 2, 0, 5 give 205.
		pickedLow3 = hundredsPicker.getValue()*100 + tensPicker.getValue()*10 + onesPicker.getValue();
		if (signPicker.getVisibility()== View.VISIBLE) {

			if (signPicker.getValue() == 0) {

				if (pickedLow3 > maxLimit) {
					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
					confirmButton.setEnabled(false);
					final Handler handler = new Handler();

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							animatePicker(maxAsString[0], hundredsPicker);
							animatePicker(maxAsString[1], tensPicker);
							animatePicker(maxAsString[2], onesPicker);
						}
					}, 1000);
				} else {

					goalValue = getPickedValue();
					updateArcProgress(arcProgressBar);

					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
					confirmButton.setEnabled(true);

				}
			}
			else if (signPicker.getValue() == 1)
			{
				if (pickedLow3 > minLimit) {
					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
					confirmButton.setEnabled(false);
					final Handler handler = new Handler();

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							animatePicker(minDigits[0], hundredsPicker);
							animatePicker(minDigits[1], tensPicker);
							animatePicker(minDigits[2], onesPicker);
						}
					}, 1000);

				} else {

					goalValue = 0-(getPickedValue());
					updateArcProgress(arcProgressBar);

					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
					confirmButton.setEnabled(true);



				}
			}
			// Re-checks against the other limit when the sign flips; replaced on every call.
			signPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

					pickedLow3 = hundredsPicker.getValue()*100 + tensPicker.getValue()*10 + onesPicker.getValue();
						if (signPicker.getValue() == 0) {

						if (pickedLow3 > maxLimit) {
						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
						confirmButton.setEnabled(false);
						final Handler handler = new Handler();

						handler.postDelayed(new Runnable() {
						@Override
						public void run() {

						animatePicker(maxAsString[0], hundredsPicker);
						animatePicker(maxAsString[1], tensPicker);
						animatePicker(maxAsString[2], onesPicker);
						}
						}, 1000);
					} else {

						goalValue = getPickedValue();
						updateArcProgress(arcProgressBar);

						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
						confirmButton.setEnabled(true);

					}
				}
						else if (signPicker.getValue() == 1)
						{
							if (pickedLow3 > minLimit) {
								confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
								confirmButton.setEnabled(false);
								final Handler handler = new Handler();

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {

										animatePicker(minDigits[0], hundredsPicker);
										animatePicker(minDigits[1], tensPicker);
										animatePicker(minDigits[2], onesPicker);
									}
								}, 1000);

							} else {

								goalValue = 0-(getPickedValue());
								updateArcProgress(arcProgressBar);

								confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
								confirmButton.setEnabled(true);



							}
						}
			}
			});
		}

		else {
			// Unsigned branch: a pick above maxLimit or below minLimit animates back to that
			// limit's digits and sets goalValue to the limit.
			if (pickedLow3 > maxLimit) {
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				final Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						animatePicker(maxAsString[0], hundredsPicker);
						animatePicker(maxAsString[1], tensPicker);
						animatePicker(maxAsString[2], onesPicker);
						goalValue = scaleByDecimals(maxLimit);
						updateArcProgress(arcProgressBar);
					}
				}, 1000);


			} else if (pickedLow3 < minLimit) {
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				final Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						animatePicker(minDigits[0], hundredsPicker);
						animatePicker(minDigits[1], tensPicker);
						animatePicker(minDigits[2], onesPicker);
						goalValue = scaleByDecimals(minLimit);
						updateArcProgress(arcProgressBar);
					}
				}, 1000);

			} else {

				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
				confirmButton.setEnabled(true);
				// The wheel reading is converted to display units, e.g. 125 with one decimal gives
				// 12.5.
				goalValue = scaleByDecimals(pickedLow3);
				updateArcProgress(arcProgressBar);
			}
		}
	}


/**
 * Two-wheel version, routing each idle wheel to applyTwoDigitValue.
 */
private void attachTwoDigitListener(final String[] maxAsString ,final String[] minDigits)
{

	tensPicker.setOnScrollListener(new OnScrollListener() {
		
		@Override
		public void onScrollStateChange(NumberPicker view, int scrollState) {
			
			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
			confirmButton.setEnabled(false);

			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				applyTwoDigitValue(maxAsString,minDigits);

		}
	}
	});
	
	onesPicker.setOnScrollListener(new OnScrollListener() {
		
		@Override
		public void onScrollStateChange(NumberPicker view, int scrollState) {
			
			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
			confirmButton.setEnabled(false);

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				applyTwoDigitValue(maxAsString,minDigits);
		}
		
		
	}
	});

	}


/**
 * Two-wheel check using pickedLow2: signed picks are held to maxLimit for "+" and minLimit for
 * "-", unsigned picks to the range between them; out-of-range picks are animated back after one
 * second.
 */
private void applyTwoDigitValue(final String[] maxAsString ,final String[] minDigits)
{


	// e.g. wheels 4 and 7 give 47.
	pickedLow2 = tensPicker.getValue()*10 + onesPicker.getValue();

	if (signPicker.getVisibility()== View.VISIBLE) {

		if (signPicker.getValue()== 0) {
			if (pickedLow2 <= maxLimit) {

				goalValue = (getPickedValue());
				updateArcProgress(arcProgressBar);

				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
				confirmButton.setEnabled(true);

			} else {
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				final Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						animatePicker(maxAsString[0], tensPicker);
						animatePicker(maxAsString[1], onesPicker);
					}
				}, 1000);
		}
		}
		else if (signPicker.getValue()== 1) {
			// "-" picks are accepted up to the magnitude minLimit and stored negated.
			if (pickedLow2 <= minLimit) {

				goalValue = 0-(getPickedValue());
				updateArcProgress(arcProgressBar);

				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
				confirmButton.setEnabled(true);

			} else {
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				final Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						animatePicker(minDigits[0], tensPicker);
						animatePicker(minDigits[1], onesPicker);
					}
				}, 1000);
		}
	}

		// Same sign listener as the other layouts, with two wheels.
		signPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				pickedLow2 = tensPicker.getValue()*10 + onesPicker.getValue();

				if (signPicker.getValue()== 0) {


					if (pickedLow2 <= maxLimit) {

						goalValue = (getPickedValue());
						updateArcProgress(arcProgressBar);

						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
						confirmButton.setEnabled(true);

					} else {
						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
						confirmButton.setEnabled(false);
						final Handler handler = new Handler();

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								animatePicker(maxAsString[0], tensPicker);
								animatePicker(maxAsString[1], onesPicker);
							}
						}, 1000);
					}
				}
				else if (signPicker.getValue()== 1) {
					if (pickedLow2 <= minLimit) {

						goalValue = 0-(getPickedValue());
						updateArcProgress(arcProgressBar);

						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
						confirmButton.setEnabled(true);

					} else {
						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
						confirmButton.setEnabled(false);
						final Handler handler = new Handler();

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

								animatePicker(minDigits[0], tensPicker);
								animatePicker(minDigits[1], onesPicker);
							}
						}, 1000);
					}
				}
			}
		});

	}
	else {
		if (pickedLow2 > maxLimit) {
			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
			confirmButton.setEnabled(false);
			final Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					animatePicker(maxAsString[0], tensPicker);
					animatePicker(maxAsString[1], onesPicker);
					goalValue = scaleByDecimals(maxLimit);
					updateArcProgress(arcProgressBar);
				}
			}, 1000);

		} else if (pickedLow2 < minLimit) {
			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
			confirmButton.setEnabled(false);
			final Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// minDigits can be shorter than the picker count, so only the pickers it covers
					// are animated.
					if (minDigits.length == 1) {
						animatePicker(minDigits[0], onesPicker);
					} else if (minDigits.length == 2) {
						animatePicker(minDigits[0], tensPicker);
						animatePicker(minDigits[1], onesPicker);
					}
					goalValue = scaleByDecimals(minLimit);
					updateArcProgress(arcProgressBar);
				}
			}, 1000);

		} else {

			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
			confirmButton.setEnabled(true);
			// e.g. 47 with two decimals gives 0.47.
			goalValue = scaleByDecimals(pickedLow2);
			updateArcProgress(arcProgressBar);
		}
	}

}

	/**
	 * Single-wheel check with the same rules as the two-wheel version, reading only the ones
	 * wheel.
	 */
	private void applyOneDigitValue(final String[] maxAsString ,final String[] minDigits)
	{

		pickedLow1 = onesPicker.getValue();

		if (signPicker.getVisibility()== View.VISIBLE) {

			if (signPicker.getValue()== 0) {
                if (pickedLow1 <= maxLimit) {

					goalValue = (getPickedValue());
					updateArcProgress(arcProgressBar);

					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
					confirmButton.setEnabled(true);

                } else {
					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
					confirmButton.setEnabled(false);
                    final Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            animatePicker(maxAsString[0], onesPicker);
                        }
                    }, 1000);
            }
			}
			else if (signPicker.getValue()== 1) {
                if (pickedLow1 <= minLimit) {

					goalValue = 0-(getPickedValue());
					updateArcProgress(arcProgressBar);

					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
					confirmButton.setEnabled(true);

                } else {
					confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
					confirmButton.setEnabled(false);
                    final Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            animatePicker(minDigits[0], onesPicker);
                        }
                    }, 1000);
            }
			}

			signPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                    pickedLow1 = onesPicker.getValue();

                    if (signPicker.getValue()== 0) {


                        if (pickedLow1 <= maxLimit) {

                            goalValue = (getPickedValue());
                            updateArcProgress(arcProgressBar);

							confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
							confirmButton.setEnabled(true);

                        } else {
							confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
							confirmButton.setEnabled(false);
                            final Handler handler = new Handler();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    animatePicker(maxAsString[0], onesPicker);

                                }
                            }, 1000);
                        }
                    }
                    else if (signPicker.getValue()== 1) {
                        if (pickedLow1 <= minLimit) {

                            goalValue = 0-(getPickedValue());
                            updateArcProgress(arcProgressBar);

							confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
							confirmButton.setEnabled(true);

                        } else {
							confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
							confirmButton.setEnabled(false);
                            final Handler handler = new Handler();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    animatePicker(minDigits[0], onesPicker);
                                }
                            }, 1000);
                        }
                    }
                }
            });

		}
		else {
			if (pickedLow1 > maxLimit) {
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				final Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						animatePicker(maxAsString[0], onesPicker);
						goalValue = scaleByDecimals(maxLimit);
						updateArcProgress(arcProgressBar);
					}
				}, 1000);


			} else if (pickedLow1 < minLimit) {
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				final Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						animatePicker(minDigits[0], onesPicker);
						goalValue = scaleByDecimals(minLimit);
						updateArcProgress(arcProgressBar);
					}
				}, 1000);

			} else {

				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
				confirmButton.setEnabled(true);
				// e.g. 7 with one decimal gives 0.7.
				goalValue = scaleByDecimals(pickedLow1);
				updateArcProgress(arcProgressBar);
			}
		}

	}

	/**
	 * Computes how far currentValue has moved from startValue toward goalValue as a percentage and
	 * draws it. e.g. start 80, goal 70, current 75 gives (80 - 75) * 100 / (80 - 70) = 50.
	 * Movement away from the goal, a goal of 0 or a goal equal to the start gives 0; no upper cap
	 * is applied, so passing the goal gives more than 100.
	 */
	private void updateArcProgress(ColorArcProgressBar arcProgressBar)
	{

			if(goalValue != 0){

				if(startValue > goalValue){
					if(currentValue > startValue){progressPercent = 0;
					}
					else{
						progressPercent = (int)Math.round((((startValue -currentValue)*100) / (startValue-goalValue)));

					}
				}
				else if (startValue < goalValue){
					if(currentValue < startValue){progressPercent = 0;
					}
					else{
						progressPercent = (int)Math.round(((currentValue -startValue)*100) / (goalValue-startValue));

					}
				}
				else
				{
					progressPercent = 0;
				}}
			else
			{
				progressPercent = 0;
			}
			arcProgressBar.setCurrentValues(progressPercent);
		// A zero result is drawn as 0.1 instead.
		if(progressPercent == 0) {arcProgressBar.setCurrentValues((float) 0.1);}
		}
	
	//a check method for the token expiry time. Also overlap it by 10 seconds

	private boolean isTokenExpiring()
	{
		// Times are in seconds, e.g. expiry 1000 and now 995 gives 1005 > 1000, so the token is
		// refreshed.
		boolean isExpired;
		Long currentTime = (System.currentTimeMillis()/1000);
		Long expireTime = app.getUserPreferences().getExpireTime();
		isExpired = currentTime + 10 > expireTime ;
		Log.d(TAG, "token expiration time: "+expireTime+" current time: "+currentTime+ 10);
		return isExpired;
	}
	/**
	 * Sends the plain-layout value in display units from getPickedValue, negated when the sign
	 * wheel is visible and set to "-".
	 */
	private void submitCurrentValue()
	{
		double setValue;
		if (signPicker.getVisibility()== View.VISIBLE && signPicker.getValue()!=0) {
			setValue = 0-getPickedValue();
		}
		else{setValue = getPickedValue();}



        new SubmitValueTask().execute(setValue);

		Log.d(TAG," SET value is: "+setValue);

		Log.d(TAG," numbers from picker: thousands "+ thousandsPicker.getValue()+" hundreds: "+hundredsPicker.getValue()+" tens: "+tensPicker.getValue()+" units: "+onesPicker.getValue());

	}

	/**
	 * Sends the value on a background thread: updates the stored goal when one exists with a goal
	 * value, otherwise creates one for goalType; both use the scale's unit id and the current
	 * session token. Nothing is sent while neither connection flag is set, and no result is
	 * delivered back.
	 */
	private class SubmitValueTask extends AsyncTask<Double, Void, String>
	{

		@Override
		protected String doInBackground(Double... params) {

			if(isConnected || hasConnection) {

				if (goal != null && goal.getGoal() != null) {

					// The goal id comes from user preferences, not from the goal object.
					app.getApiClient().updateGoal(params[0], app.getUserPreferences().getGoalId(), metricScale.getUnit().getId(), sessionToken);
				} else
					app.getApiClient().createGoal(6, params[0], goalType, metricScale.getUnit().getId(), sessionToken);
			}
			return null;
		}
	}

	/**
	 * Fetches the input scale for goalType in the background and parses it on HTTP 200;
	 * onPostExecute then hands over to the handler on the UI thread.
	 */
	private class MetricScaleTask extends AsyncTask<Integer, Void, String>
	{
		@Override
		protected String doInBackground(Integer... params) {

			String metricScaleResponse = null;
            // goalType is placed in the request path.
            String url = "https://metrics.service.example/rest/v2.10/bodymetrics/"+params[0]+"/input";


			// Without a connection nothing is requested, the response stays null and httpStatus
			// keeps its previous value, initially 0.
			if(isConnected || hasConnection) {



                metricScaleResponse = app.getApiClient().getWithToken(url, sessionToken, GoalValueFragment.this);
			}
			Log.d(TAG, "Metric Scale is: " + metricScaleResponse);


			// httpStatus is set through onRequestStatus by the API client during getWithToken, so it
			// must be read only after that call returns. If it is not 200, metricScale stays
			// unset.
			if (httpStatus == 200)
			{
				metricScale = jsonParser.parseMetricScale(metricScaleResponse);
				Log.d(TAG,"Status for Metric Scale is: "+httpStatus+" and metric scale ID is: "+metricScale.getUnit().getId());
			}
			return metricScaleResponse;
		}

		
		@Override
        protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// Message 0 goes to whichever handler the field holds at this point.
			if(httpStatus == 200)
				handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Titles the arc with MetricFormatter's name for "b" plus goalType in upper case, and sets a
	 * bracketed unit label: primary and secondary symbols when there is a secondary one, the
	 * primary alone otherwise, empty when both are null or empty.
	 */
	private void updateTitleAndUnit()
	{
		arcProgressBar.setTitle(MetricFormatter.getDisplayName("b" + goalType).toUpperCase());
		if ((metricScale.getUnit().getSecondary_symbol() != null && !metricScale.getUnit().getSecondary_symbol().equals(""))|| (metricScale.getUnit().getPrimary_symbol() != null && !metricScale.getUnit().getPrimary_symbol().equals("")))
		{
			if (metricScale.getUnit().getSecondary_symbol() != null && !metricScale.getUnit().getSecondary_symbol().equals(""))
				arcProgressBar.setUnit("("+metricScale.getUnit().getPrimary_symbol()+ " "+ metricScale.getUnit().getSecondary_symbol()+")");
			else
				arcProgressBar.setUnit("("+metricScale.getUnit().getPrimary_symbol()+")");
		}
		else
			arcProgressBar.setUnit("");

	}
	
	/**
	 * Requests a new token with the stored credentials and runs the callback on the UI thread once
	 * a 200 response has been saved.
	 */
	private class TokenRefreshTask extends AsyncTask<String, Void ,String>{
		private SimpleCallback callback;

	    /**
	     * callback is the submit step that runs after a successful refresh.
	     */
	    public TokenRefreshTask(SimpleCallback callback) {
	        this.callback = callback;
	    }
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			
			String username = params[0];
			String password = params[1];
			String tokenResponse;
			// This fragment is passed so the client can report the status through onTokenStatus
			// before the call returns.
			tokenResponse = apiClient.requestToken(username,password,true, GoalValueFragment.this );


			// responseCode is filled in by onTokenStatus during requestToken. The new tokens and
			// expiry are saved only on 200, and the callback, which submits the value, runs only
			// then.
			if (responseCode == 200) {
				OAuthToken oAuthToken = jsonParser.parseToken(tokenResponse);
				sessionToken = oAuthToken.getAccessToken();
				refreshToken = oAuthToken.getRefreshToken();				
				app.getUserPreferences().saveAccessToken(sessionToken);
				app.getUserPreferences().saveRefreshToken(refreshToken);
				saveTokenExpiry(oAuthToken);			
			}
			return tokenResponse;
		}
		@Override
        protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);

			// Only a successful refresh continues to the submit callback; otherwise just the
			// status is logged.
			if (responseCode == 200) {
				Log.d(TAG,"request id onPostExecute");
				callback.onComplete();
			}
			Log.d(TAG,"Refresh token request finished, request starus is: "+responseCode );
		}		

	}

	/**
	 * Called when the refresh started on confirm finishes: navigates back from the fragment in the
	 * container and re-enables the confirm icon and back navigation.
	 */
	@Override
	public void onRefreshComplete(int status, Fragment currentFragment) {


		navigateBack(parentFragment.getFragmentManager().findFragmentById(R.id.container), app);
		confirmIcon.setEnabled(true);
		setBackBlocked(false);
		confirmIcon.setAlpha(1f);

	}

	/**
	 * Stores the HTTP status the API client reports, read by MetricScaleTask after its request
	 * returns.
	 */
	@Override
	public void onRequestStatus(int status)
	{
		
		httpStatus = status;
	}
	
	/**
	 * Expiry is saved as an absolute time in seconds, e.g. now 1000 with expiresIn 3600 gives
	 * 4600, which isTokenExpiring compares against.
	 */
	private void saveTokenExpiry(OAuthToken oAuthToken) {
		Long currentTime = System.currentTimeMillis()/1000;
		Long expireTime = currentTime + oAuthToken.getExpiresIn();
		app.getUserPreferences().saveExpireTime(expireTime);
		Log.d(TAG,"timestamp is: "+expireTime.toString());
		}

	/**
	 * Stores the token request status read by TokenRefreshTask.
	 */
	@Override
	public void onTokenStatus(int status)
	{
		responseCode = status;
	}

	/**
	 * Log tag for every message from this class.
	 */
	public static final String TAG = "f";

	/**
	 * Updates the live connection flag that both network tasks check together with hasConnection.
	 */
	@Override
	public void onConnectionChanged(boolean connected)
	{
		this.isConnected = connected;
	}

	/**
	 * Only a false flag acts, hiding the cover; true does nothing here.
	 */
	@Override
	public void onFlagChanged(boolean isOn) {
		if (isOn == false)
			hideCover();
	}

	/**
	 * Presets the paired wheels from the goal split when a goal exists, otherwise from the current
	 * split: lower parts right-aligned on tens and ones, upper parts on thousands and hundreds.
	 * e.g. 5 and 10 set hundreds 5, tens 1, ones 0.
	 */
	private void setFeetPickers() {

		if (goal != null)
		{
			switch (goalSecondaryDigits.length) {
			case 1:
				ftmOnesPicker.setValue(Integer.parseInt(goalSecondaryDigits[0]));
				break;

			case 2:
				ftmTensPicker.setValue(Integer.parseInt(goalSecondaryDigits[0]));
				ftmOnesPicker.setValue(Integer.parseInt(goalSecondaryDigits[1]));
			break; }

			switch (goalPrimaryDigits.length) {
			case 1:
				ftmHundredsPicker.setValue(Integer.parseInt(goalPrimaryDigits[0]));
				break;

			case 2:
				ftmHundredsPicker.setValue(Integer.parseInt(goalPrimaryDigits[1]));
				ftmThousandsPicker.setValue(Integer.parseInt(goalPrimaryDigits[0]));
			break;

			}
		}
		else
		{
		switch (currentSecondaryDigits.length) {
		case 1:
			ftmOnesPicker.setValue(Integer.parseInt(currentSecondaryDigits[0]));
			break;

		case 2:
			ftmTensPicker.setValue(Integer.parseInt(currentSecondaryDigits[0]));
			ftmOnesPicker.setValue(Integer.parseInt(currentSecondaryDigits[1]));
		break; }

		switch (currentPrimaryDigits.length) {
		case 1:
			ftmHundredsPicker.setValue(Integer.parseInt(currentPrimaryDigits[0]));
			break;

		case 2:
			ftmHundredsPicker.setValue(Integer.parseInt(currentPrimaryDigits[1]));
			ftmThousandsPicker.setValue(Integer.parseInt(currentPrimaryDigits[0]));
		break;

		}
		}

	}
	
	/**
	 * Puts the disable-then-check listener on all four paired wheels, each calling applyFeetValue
	 * when it comes to rest.
	 */
	private void attachFeetListeners() {
				
				ftmThousandsPicker.setOnScrollListener(new OnScrollListener() {
					
					@Override
					public void onScrollStateChange(NumberPicker view, int scrollState) {

						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
						confirmButton.setEnabled(false);
						parentFragment.getFragmentManager().findFragmentById(R.id.container);

					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						
						applyFeetValue();
		}

		}
		});
		ftmHundredsPicker.setOnScrollListener(new OnScrollListener() {
					
					@Override
					public void onScrollStateChange(NumberPicker view, int scrollState) {

						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
						confirmButton.setEnabled(false);
					
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						
						applyFeetValue();
		}

		}
		});
		ftmTensPicker.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
			
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				applyFeetValue();
		}

		}
		});
		ftmOnesPicker.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
		
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				applyFeetValue();
		}

		}
		});
    }
	
	/**
	 * Combines the paired wheels into one total: meters * 100 + centimeters, or feet * 12 +
	 * inches; any other unit gives 0. e.g. 1 m 75 cm gives 175 and 5 ft 10 in gives 70.
	 */
	private int getFeetMetersValue(){

		int metersInCm = 0;
		int inchesOrCm = 0;
		int valueInInches;
		int feetMeters = (ftmThousandsPicker.getValue()*10 + ftmHundredsPicker.getValue());
		int inchCm = ftmTensPicker.getValue()*10 + ftmOnesPicker.getValue();

		if (isMetricUnit() == true) {
			metersInCm = feetMeters * 100;
			inchesOrCm = metersInCm + inchCm;
		}
		else if (isFeetInches() == true)
		{
			valueInInches = (feetMeters*12);
			inchesOrCm = valueInInches + inchCm;
		}

		return inchesOrCm;

	}
	/**
	 * Checks the paired wheels: a total below rangeMin or above rangeMax animates every wheel to
	 * that bound's split digits after one second and sets goalValue to the bound. Within range,
	 * feet/inch picks with more than 11 inches are animated to 11; anything else becomes the goal
	 * and enables the button.
	 */
	private void applyFeetValue() {

		// For feet the tens wheel is limited to 1, so inches read 0 to 19.
		int inchCm = ftmTensPicker.getValue()*10 + ftmOnesPicker.getValue();

			if (getFeetMetersValue() < rangeMin) {
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				final Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Single-digit parts are shown with a leading 0 on the left wheel, e.g. 5
						// feet as 0 and 5.
						if (minPrimaryDigits.length == 2) {
							animatePicker(minPrimaryDigits[0], ftmThousandsPicker);
							animatePicker(minPrimaryDigits[1], ftmHundredsPicker);
						} else {
							animatePicker(String.valueOf(0), ftmThousandsPicker);
							animatePicker(minPrimaryDigits[0], ftmHundredsPicker);
						}
						if (minSecondaryDigits.length == 2) {
							animatePicker(minSecondaryDigits[0], ftmTensPicker);
							animatePicker(minSecondaryDigits[1], ftmOnesPicker);
						} else {
							animatePicker(String.valueOf(0), ftmTensPicker);
							animatePicker(minSecondaryDigits[0], ftmOnesPicker);
						}
						goalValue = rangeMin;
						updateArcProgress(arcProgressBar);
					}
				}, 1000);

			} else if (getFeetMetersValue() > rangeMax) {
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				final Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						if (maxPrimaryDigits.length == 2) {
							animatePicker(maxPrimaryDigits[0], ftmThousandsPicker);
							animatePicker(maxPrimaryDigits[1], ftmHundredsPicker);
						} else {
							animatePicker(String.valueOf(0), ftmThousandsPicker);
							animatePicker(maxPrimaryDigits[0], ftmHundredsPicker);
						}
						if (maxSecondaryDigits.length == 2) {
							animatePicker(maxSecondaryDigits[0], ftmTensPicker);
							animatePicker(maxSecondaryDigits[1], ftmOnesPicker);
						} else {
							animatePicker(String.valueOf(0), ftmTensPicker);
							animatePicker(maxSecondaryDigits[0], ftmOnesPicker);

						}
						goalValue = rangeMax;
						updateArcProgress(arcProgressBar);
					}
				} , 1000);


			} else {

                if (isFeetInches() == true) {
                    if (inchCm >11 )
                    {
						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
						confirmButton.setEnabled(false);
						final Handler handler = new Handler();

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

                                    animatePicker(String.valueOf(1), ftmTensPicker);

                                    animatePicker(String.valueOf(1), ftmOnesPicker);
                                    // e.g. 5 on the feet wheels gives 5 * 12 + 11 = 71 inches.
                                    goalValue = (ftmThousandsPicker.getValue()*10 + ftmHundredsPicker.getValue())*12 + 11;
                                    updateArcProgress(arcProgressBar);
								}
						}, 1000);
					}
                    else
                    {
						goalValue = getFeetMetersValue();
						updateArcProgress(arcProgressBar);

						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
						confirmButton.setEnabled(true);
					}
                }
                else if(isMetricUnit() == true) {
                    if (inchCm >99 )
                    {
						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
						confirmButton.setEnabled(false);
						final Handler handler = new Handler();

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {

                                    animatePicker(String.valueOf(9), ftmTensPicker);

                                    animatePicker(String.valueOf(9), ftmOnesPicker);
                                    // e.g. 1 on the meter wheels gives 1 * 100 + 99 = 199
                                    // centimeters.
                                    goalValue = (ftmThousandsPicker.getValue()*10 + ftmHundredsPicker.getValue())*100 + 99;
                                    updateArcProgress(arcProgressBar);
								}
						}, 1000);
					}
                    else
                    {
						goalValue = getFeetMetersValue();
						updateArcProgress(arcProgressBar);

						confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
						confirmButton.setEnabled(true);
					}
                }
			}


        }

	/**
	 * Splits pounds into [stones, pounds]: multiplying by 0.071428 gives fractional stones, the
	 * whole part is kept and the rest times 14 is rounded. e.g. 150 gives 10.714, so 10 stones and
	 * round(9.999) = 10 pounds.
	 */
	private int[] splitStonePounds(double value)
	{
		double exactStones = value * 0.071428;
		int stones = (int) exactStones;
		int stPounds = (int) Math.round((exactStones - stones) * 14);

		// Rounding can reach 14 pounds, which is carried into the stones, e.g. 14 gives 0.99999
		// stones, rounding to 14 pounds, so the result is [1, 0].
		if (stPounds >= 14)
		{
			stones = stones+1;
			stPounds = 0;
		}

		int[] stonePounds = new int[2];
		stonePounds[0] = stones;
		stonePounds[1] =stPounds;

		return stonePounds;

	}
	
	/**
	 * Presets the stone wheels like setFeetPickers: pound digits right-aligned on tens and ones,
	 * stone digits on thousands and hundreds, from the goal when one exists, otherwise from the
	 * current value.
	 */
	private void setStoneLbPickers() {

		if (goal != null)
		{
			switch (goalLowDigits.length) {
			case 1:
				stLbOnesPicker.setValue(Integer.parseInt(goalLowDigits[0]));
				break;

			case 2:
				stLbTensPicker.setValue(Integer.parseInt(goalLowDigits[0]));
				stLbOnesPicker.setValue(Integer.parseInt(goalLowDigits[1]));
				break;
			}

			switch (goalHighDigits.length) {
			case 1:
				stLbHundredsPicker.setValue(Integer.parseInt(goalHighDigits[0]));
				break;

			case 2:
				stLbHundredsPicker.setValue(Integer.parseInt(goalHighDigits[1]));
				stLbThousandsPicker.setValue(Integer.parseInt(goalHighDigits[0]));
				break;
			}
		}
		else
		{
			switch (currentLowDigits.length) {
			case 1:
				stLbOnesPicker.setValue(Integer.parseInt(currentLowDigits[0]));
				break;

			case 2:
				stLbTensPicker.setValue(Integer.parseInt(currentLowDigits[0]));
				stLbOnesPicker.setValue(Integer.parseInt(currentLowDigits[1]));
				break;
			}

			switch (currentHighDigits.length) {
			case 1:
				stLbHundredsPicker.setValue(Integer.parseInt(currentHighDigits[0]));
				break;

			case 2:
				stLbHundredsPicker.setValue(Integer.parseInt(currentHighDigits[1]));
				stLbThousandsPicker.setValue(Integer.parseInt(currentHighDigits[0]));
				break;
			}
		}
	}
	
	/**
	 * Puts the disable-then-check listener on all four stone wheels, each calling
	 * applyStoneLbValue when it comes to rest.
	 */
	private void attachStoneLbListeners() {
		

		stLbThousandsPicker.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {

				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
				parentFragment.getFragmentManager().findFragmentById(R.id.container);

			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				
				applyStoneLbValue();
				}

			}
		});

		stLbHundredsPicker.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
			
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				applyStoneLbValue();
				}

			}
		});
		stLbTensPicker.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
			
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				applyStoneLbValue();
				}
			}
		});
		stLbOnesPicker.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);
		
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				applyStoneLbValue();
				}

			}
		});
    }
	
	/**
	 * Checks the stone wheels as total pounds: below minLimit or above maxLimit the wheels animate
	 * to that limit's stones and pounds after one second and goalValue becomes the limit;
	 * otherwise the pound check below applies.
	 */
	private void applyStoneLbValue () {
		
		final int value;
		int stones = (stLbThousandsPicker.getValue()*10 + stLbHundredsPicker.getValue());
		int pounds = stLbTensPicker.getValue()*10 + stLbOnesPicker.getValue();
		// e.g. 10 stones 10 pounds gives 150.
		value = Math.round(stones*14 + pounds);
		
		if (value < minLimit)
		{
			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
			confirmButton.setEnabled(false);
			
			final Handler handler = new Handler();
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					// Single-digit parts are padded with a leading 0 on the left wheel.
					if (minHighDigits.length == 2) {
						animatePicker(minHighDigits[0], stLbThousandsPicker);
						animatePicker(minHighDigits[1], stLbHundredsPicker);
					}
					else {
						animatePicker(String.valueOf(0), stLbThousandsPicker);
						animatePicker(minHighDigits[0], stLbHundredsPicker);
					}
					
					if (minLowDigits.length == 2) {
						animatePicker(minLowDigits[0], stLbTensPicker);
						animatePicker(minLowDigits[1], stLbOnesPicker);
					}
					else {
						animatePicker(String.valueOf(0), stLbTensPicker);
						animatePicker(minLowDigits[0], stLbOnesPicker);
					}

					
					goalValue = minLimit;
					updateArcProgress(arcProgressBar);
					}
			}, 1000);
			
		} else if (value>maxLimit) {

			confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
			confirmButton.setEnabled(false);
			final Handler handler = new Handler();
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					if (maxHighDigits.length ==2) {
						animatePicker(maxHighDigits[0],stLbThousandsPicker);
						animatePicker(maxHighDigits[1], stLbHundredsPicker);
					}
					else
					{
						animatePicker(String.valueOf(0), stLbThousandsPicker);
						animatePicker(maxHighDigits[0], stLbHundredsPicker);
					}
					if (maxLowDigits.length ==2) {
						animatePicker(maxLowDigits[0],stLbTensPicker);
						animatePicker(maxLowDigits[1], stLbOnesPicker);
					}
					else
					{
						animatePicker(String.valueOf(0), stLbTensPicker);
						animatePicker(maxLowDigits[0], stLbOnesPicker);
					}
					goalValue = maxLimit;
					updateArcProgress(arcProgressBar);
					}
			}, 1000);
		} 
		else {
			// Pounds above 13 are not a valid part of a stone, so they are animated back to 13
			// after one second.
			if (pounds > 13) {
				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
				confirmButton.setEnabled(false);

				final Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						animatePicker(String.valueOf(1), stLbTensPicker);

						animatePicker(String.valueOf(3), stLbOnesPicker);
						// e.g. 10 on the stone wheels gives 10 * 14 + 13 = 153 pounds.
						goalValue = (stLbThousandsPicker.getValue()*10 + stLbHundredsPicker.getValue())*14 + 13;
						updateArcProgress(arcProgressBar);
					}
				}, 1000);
			}
			else
			{

				// Valid pick: the total in pounds becomes the goal.
				goalValue = getStoneLbValue();
				updateArcProgress(arcProgressBar);

				confirmButton.setBackground(parentFragment.getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
				confirmButton.setEnabled(true);


			}
		}
	}
	
	/**
	 * Unit checks by exact symbol pair; calling equals on the literal makes a null symbol give
	 * false. All three read metricScale, so they need the scale loaded.
	 */
	public  boolean isStoneLb() {
		return "st".equals(metricScale.getUnit().getPrimary_symbol()) && "lb".equals(metricScale.getUnit().getSecondary_symbol());
	}

	/**
	 * Meters and centimeters.
	 */
	public  boolean isMetricUnit() {
		return "m".equals(metricScale.getUnit().getPrimary_symbol()) && "cm".equals(metricScale.getUnit().getSecondary_symbol());
	}

	/**
	 * Feet and inches, written as a single and a double quote.
	 */
	public  boolean isFeetInches() {
		return "'".equals(metricScale.getUnit().getPrimary_symbol()) && "\"".equals(metricScale.getUnit().getSecondary_symbol());

	}

	/**
	 * Total pounds from the stone wheels, without the range or 13-pound checks.
	 */
	private double getStoneLbValue ()
	{
        return  (stLbThousandsPicker.getValue()*10 + stLbHundredsPicker.getValue())*14 + (stLbTensPicker.getValue() *10 + stLbOnesPicker.getValue());
	}
	
	/**
	 * Puts up the grey cover on the UI thread: disables and dims the confirm icon, blocks back
	 * navigation, makes the cover clickable so it takes touches meant for the views behind it, and
	 * starts the spinner.
	 */
	public void showCover() {
		parentFragment.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				confirmIcon.setEnabled(false);
				setBackBlocked(true);
				confirmIcon.setAlpha(0.6f);
				coverLayout.setVisibility(View.VISIBLE);
				coverLayout.setClickable(true);
				if (loadingIcon != null)
					loadingIcon.setVisibility(View.INVISIBLE);
				startSpinner(loadingIcon);
			}
		});

	}
	
/**
 * Gives the image an endless linear rotation around its centre, one turn every four seconds;
 * hideCover stops it with clearAnimation.
 */
private void startSpinner(ImageView spinningImage) {
		
		RotateAnimation rotateAnimation = new RotateAnimation( 0.0f, 360.0f, Animation.RELATIVE_TO_SELF , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	rotateAnimation.setDuration(4000);
	
	rotateAnimation.setInterpolator(new LinearInterpolator());
	
	rotateAnimation.setRepeatCount(Animation.INFINITE);
	spinningImage.setAnimation(rotateAnimation);
	}
	

	/**
	 * Turns the plain wheels into a display value by shifting place values by decimalPlaces. e.g.
	 * wheels 0, 1, 2, 3, 4 give 1234 with no decimals, 123.4 with one and 12.34 with two; other
	 * decimal counts give 0.
	 */
	private double getPickedValue()
	{
		double value=0;
		if(decimalPlaces == 0) {			
		value = tenThousandsPicker.getValue() * 10000 + thousandsPicker.getValue() * 1000
				+ hundredsPicker.getValue() * 100 + tensPicker.getValue() * 10 + onesPicker.getValue();
		}
		else if(decimalPlaces == 1)
		{
			value = + tenThousandsPicker.getValue() * 1000 + thousandsPicker.getValue() * 100
					+ hundredsPicker.getValue() * 10 + tensPicker.getValue() + ((double)onesPicker.getValue() * 0.1);
		}
		else if(decimalPlaces == 2)
		{
			value = + tenThousandsPicker.getValue() * 100 + thousandsPicker.getValue() * 10
					+ hundredsPicker.getValue() + ((double)tensPicker.getValue() * 0.1) + ((double)onesPicker.getValue() * 0.01);
		}
		return value;
	}
	
	/**
	 * Converts a scaled integer limit back to display units, e.g. 205 gives 205, 20.5 or 2.05 for
	 * 0, 1 or 2 decimals; other decimal counts give 0.
	 */
	private double scaleByDecimals( int value)
	{
		double scaledValue;
		if(decimalPlaces == 0) {			
			scaledValue = Double.valueOf(value);
		}
		else if(decimalPlaces == 1)
		{
			scaledValue = Double.valueOf(value)/10;
		}
		else if(decimalPlaces == 2)
		{
			scaledValue = Double.valueOf(value)/100;
		}
		else{scaledValue = 0;}		
		return scaledValue;
	}
	/**
	 * Sets the plain layout's unit label: the primary symbol alone when there is no secondary one,
	 * otherwise both joined by a space.
	 */
	private void updateUnitText() {
		if (metricScale.getUnit().getPrimary_symbol() == null || metricScale.getUnit().getPrimary_symbol().equals(""))
			{metricUnitText.setText("");}
		
		if (metricScale.getUnit().getSecondary_symbol() == null)
			metricUnitText.setText(metricScale.getUnit().getPrimary_symbol());
		else
			metricUnitText.setText(metricScale.getUnit().getPrimary_symbol()+" "+metricScale.getUnit().getSecondary_symbol());

		}

	/**
	 * Upper part of a paired value: for feet symbols, the value times 0.083333 truncated, e.g. 70
	 * gives 5; otherwise the hundreds modulo 10, e.g. 175 gives 1 and 1250 gives 2.
	 */
	private int extractPrimary(double value, String symbol) {

		int primary;

		if (symbol.equals("'") || symbol.equals("' \"")) {
			primary = (int) (value*0.083333f);
			// Rounding the rest can give 12 inches, which carries into one more foot.
			if (Math.round((value*0.083333f - primary)*12) >= 12)
				primary++;
		} else
			primary = ((int)(value/100) % 10);


		return primary;

	}


	/**
	 * Lower part of a paired value: for inch symbols, the fraction of a foot times 12, rounded,
	 * e.g. 70 gives 10; otherwise the value modulo 100, e.g. 175 gives 75.
	 */
	private int extractSecondary ( double value , String symbol){
		int secondary;

		if (symbol.equals("\"") || symbol.equals("' \"")){
			double feet = value*0.083333f;
			int wholeFeet  = (int)feet;
			secondary = (int)Math.round ((feet-wholeFeet)*12);
			// 12 inches are carried into the feet by extractPrimary.
			if (secondary >= 12)
				secondary = 0;

		}else {

			secondary = (int)(value%100);

		}

		return secondary;
	}
}
