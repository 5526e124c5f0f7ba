/*
 * Runs a draggable floating button drawn over other apps through the WindowManager. onCreate
 * builds the button and a full-screen close target, hidden at first, measures the screen in dp and
 * adds both windows. onStartCommand then attaches the click action that opens MainActivity. The
 * touch listener tells taps from drags: a tap runs that click action, a drag moves the button and
 * reveals the close target, and dropping it near the bottom edge stops the service, whose
 * onDestroy removes both windows.
 */
package com.online.translator.punjabi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class FloatingButtonService extends Service {

    public final static String TAG = "ClipBoardService";
    public static String CATEGORY = "MusicFloatingButtonService";
    private WindowManager.LayoutParams params, paramsForLogo;
    private LinearLayout.LayoutParams paramsPopup;
    private WindowManager windowManager;
    private RelativeLayout parentLayout, blip, closingLayout;
    private ScaleAnimation scaleAnimation;
    private CountDownTimer subTimer, timer, pulsingTimer;
    private String calledWord;
    private Boolean responseReceived;
    Intent startIntent;
    private long startTime ;

    private float dpHeight_global = 0;
    private float dpWidth_global = 0;
    private float density_global = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            startIntent = intent;
            // The click listener is attached here, not in onCreate, so until a start command with
            // a non-null intent arrives a tap does nothing; each later start replaces the
            // listener.
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The task stack places MainActivity's declared parents beneath it, and
                    // NEW_TASK is required to start an activity from a service context.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                    stackBuilder.addNextIntentWithParentStack(resultIntent);
                    stackBuilder.startActivities();

                    closingLayout.setVisibility(View.GONE);
                }
            });
        }
        // START_NOT_STICKY means the system won't recreate the service after killing it unless a
        // new start is sent.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        calledWord = null;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        //container for the floating button
        parentLayout = new RelativeLayout(this);

        //create layout inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //inflate the floating button layout
        blip = new RelativeLayout(this);
        inflater.inflate(R.layout.activity_stickypopup_music, blip);

        //inflate the close target layout
        closingLayout = new RelativeLayout(this);
        inflater.inflate(R.layout.activity_stickypopup_close_music_icon, closingLayout);

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);



        // Screen size is kept in dp by dividing pixels by density, and positions below multiply
        // back: 1600 px at density 2 gives 800 dp.
        density_global  = getResources().getDisplayMetrics().density;
        dpHeight_global = outMetrics.heightPixels / density_global;
        dpWidth_global  = outMetrics.widthPixels / density_global;

        //scaling animation for the button
        scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        Animation.AnimationListener scaleAnimListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        //set scaling animation listener
        scaleAnimation.setAnimationListener(scaleAnimListener);


        //layout params for the button inside the container
        paramsPopup = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsPopup.gravity = Gravity.BOTTOM | Gravity.LEFT;

        // SingleTapConfirm returns true from onSingleTapUp, so the detector reports a completed
        // single tap, which is how taps are split from drags.
        GestureDetector gestureDetector = new GestureDetector(getApplication(), new SingleTapConfirm());

        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw finger position captured at ACTION_DOWN, used as the origin
            // for each move.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(gestureDetector.onTouchEvent(event)  ) {
                    // single tap
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        Log.i("ClickTesting","1. gestureDetector called");
                        parentLayout.callOnClick( );
                    } else {
                        Log.i("ClickTesting","2. gestureDetector called");
                        parentLayout.performClick( );
                    }
                    return false;
                }else{
                    Log.i("ClickTesting","ontouch called");
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.i("ClickTesting","ontouch down called");
                            initialX = params.x;
                            initialY = params.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();


                            return true;
                        case MotionEvent.ACTION_UP:
                            Log.i("ClickTesting","ontouch up called");
                            // The close target is hidden on every release, whether or not the
                            // button is closed.
                            closingLayout.setVisibility(View.GONE);
                            //dropped near the bottom of the screen: close the button
                            if (  event.getRawY() >((dpHeight_global - 100)*density_global) ){
                                Intent serviceIntent = new Intent(getApplicationContext(),FloatingButtonService .class);
                                // Stopping the service leads to onDestroy, which removes both
                                // windows.
                                stopService(serviceIntent);
                            }

                            return true;
                        case MotionEvent.ACTION_MOVE:
                            Log.i("ClickTesting","ontouch move called");
                            // New position is the start position plus the finger's travel in raw
                            // screen pixels, so the button keeps its offset from wherever it was
                            // grabbed.
                            params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            params.y = initialY + (int) (event.getRawY() - initialTouchY);

                            // The close target appears only after the finger has moved more than
                            // 25 px on either axis, so small jitter during a tap doesn't show it.
                            if (closingLayout.getVisibility() == View.GONE && (  Math.abs(event.getRawX() - initialTouchX) >25  || Math.abs(event.getRawY() - initialTouchY) >25 )  ){
                                closingLayout.setVisibility(View.VISIBLE);
                            }


                            try {
                                // v is the parent layout the listener is attached to, so this
                                // repositions the button window.
                                windowManager.updateViewLayout(v, params);
                            }catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return true;
                    }
                }


                // Other actions, such as cancel, are consumed with no effect.
                return true;
            }
        });


        //window params for the floating button: position, format and flags
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // TYPE_PHONE with FLAG_NOT_FOCUSABLE puts the button in an overlay window that does not
        // take key focus, so the app underneath keeps keyboard input.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // The button is 40 dp square, converted to pixels.
        params.height = (int) (40 * density_global);
        params.width = (int) (40 * density_global);
        // The start is flush with the right edge and 200 dp above the bottom: at 360 by 800 dp and
        // density 2, x is 640 px and y is 1200 px.
        params.x = (int)( (dpWidth_global-40) * density_global );
        params.y = (int)( (dpHeight_global - 200) * density_global );

        parentLayout.addView(blip, paramsPopup);

        // The close target covers the whole screen but stays hidden until a drag reveals it.
        closingLayout.setVisibility(View.GONE);

        windowManager.addView(closingLayout, new WindowManager.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT));

        //show the floating button
        windowManager.addView(parentLayout, params);

    }


    @Override
    public void onDestroy() {

        try {
            // Removing the two overlay windows here is what takes the button off screen once the
            // service stops.
            windowManager.removeView(parentLayout);
            windowManager.removeView(closingLayout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();

    }

    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Accepts only ASCII letters, digits and spaces; null gives false and the empty string gives
     * true, so "abc 12" passes and "a-b" fails.
     */
    public boolean isAlpha(String name) {
        String pattern = "^[a-zA-Z0-9 ]*$";
        return name != null && name.matches(pattern);
    }

}
