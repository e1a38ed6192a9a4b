/*
 * Subclass of PersonaActivity that wires its views and threading through the AndroidAnnotations
 * runtime. onCreate registers this activity with a per-instance notifier and then sets the layout.
 * Every setContentView variant fires onViewChanged, which looks up each view by id into the
 * parent's fields and then calls bindData. Several EmpireActivity hooks are overridden so the
 * parent code runs on the UI thread, or on a background executor for validateGMAction.
 * IntentBuilder_ builds intents to start this activity from a Context, a framework fragment or a
 * support fragment.
 */
package com.jalnotor.empire.legends.android.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.interfaces.IGMFeatures;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonaActivity_ extends PersonaActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; it holds the listeners registered during init_ and is the one
     * notified after each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must cover init_ so the registration in init_ attaches to this
        // instance's notifier. The previous notifier is restored afterwards so other activities
        // keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged and thus bindData during onCreate, before
        // onResume. onResume relies on favoritesListview already being assigned.
        setContentView(R.layout.activity_persona);
    }

    /**
     * Unchecked cast: T comes from the caller's cast. A view of another type under that id fails
     * with ClassCastException in onViewChanged.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three variants notify, so replacing the content re-binds the fields and runs bindData
     * again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points that return a builder for starting this activity.
     */
    public static PersonaActivity_.IntentBuilder_ intent(Context context) {
        return new PersonaActivity_.IntentBuilder_(context);
    }

    public static PersonaActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PersonaActivity_.IntentBuilder_(fragment);
    }

    public static PersonaActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PersonaActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Fields are assigned before bindData so it sees them. An id absent from the layout leaves its
     * field null, and bindData would then throw when it touches that view.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        personaIntroTitle = ((TextView) hasViews.internalFindViewById(R.id.personaIntroTitle));
        instantCreationTitle = ((TextView) hasViews.internalFindViewById(R.id.instantCreationTitle));
        customizedTitle = ((TextView) hasViews.internalFindViewById(R.id.customizedTitle));
        favoritesTitle = ((TextView) hasViews.internalFindViewById(R.id.favoritesTitle));
        noFavoritesLabel = ((TextView) hasViews.internalFindViewById(R.id.noFavoritesLabel));
        gotItButton = ((TextView) hasViews.internalFindViewById(R.id.gotItButton));
        buyItButton = ((TextView) hasViews.internalFindViewById(R.id.buyItButton));
        personaInitLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.personaInitLayout));
        favoritesListview = ((LinearLayout) hasViews.internalFindViewById(R.id.favoritesListview));
        personaInstantLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.personaInstantLayout));
        personaFavoritesLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.personaFavoritesLayout));
        personaCustomLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.personaCustomLayout));
        personaCustomName = ((EditText) hasViews.internalFindViewById(R.id.personaCustomName));
        personaCustomSpecies = ((EditText) hasViews.internalFindViewById(R.id.personaCustomSpecies));
        personaCustomCareer = ((EditText) hasViews.internalFindViewById(R.id.personaCustomCareer));
        bindData();
    }

    @Override
    public void displayProgressBar(final boolean isVisible) {
        // The empty id and zero delay hand the parent call to the main thread with no wait,
        // whatever thread called.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PersonaActivity_.super.displayProgressBar(isVisible);
            }
        }, 0);
    }

    @Override
    protected void alertConnexion() {
        // Same main-thread dispatch, for the connection alert.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PersonaActivity_.super.alertConnexion();
            }
        }, 0);
    }

    @Override
    protected void validateGMActionCompleted(final String result, final String characterName, final String login, final String password, final boolean isAlreadyFriend, final IGMFeatures activity) {
        // Parameters are final so the runnable can pass them unchanged to the parent on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PersonaActivity_.super.validateGMActionCompleted(result, characterName, login, password, isAlreadyFriend, activity);
            }
        }, 0);
    }

    @Override
    protected void toast(final String message) {
        // Toasts need the main thread, so the parent call is dispatched there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PersonaActivity_.super.toast(message);
            }
        }, 0);
    }

    @Override
    protected void validateGMAction(final String login, final String password, final String characterName, final boolean isAlreadyFriend, final IGMFeatures activity) {
        // Returns at once; the parent work runs on BackgroundExecutor with an empty id, zero delay
        // and empty serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PersonaActivity_.super.validateGMAction(login, password, characterName, isAlreadyFriend, activity);
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught handler, so failures surface
                    // as they would on an ordinary thread instead of being lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Holds at most one fragment so a started-for-result activity returns its result to that
     * fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<PersonaActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PersonaActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context for the intent.
            super(fragment.getActivity(), PersonaActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PersonaActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Dispatch order: support fragment, then framework fragment, then an Activity context,
         * then any other Context. lastOptions is passed only on API 16+, where those overloads
         * exist. A non-Activity Context cannot get a result, so it simply starts the activity and
         * requestCode is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Wraps the builder's context so callers can chain a transition after starting.
            return new PostActivityStarter(context);
        }
    }

}
