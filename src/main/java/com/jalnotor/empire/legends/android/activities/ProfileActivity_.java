/*
 * Subclass of ProfileActivity that wires its views and threading. onCreate installs its own
 * view-change notifier around the parent's onCreate, then sets the profile layout; that triggers
 * onViewChanged, which looks up every widget field and calls bindData. The nested IntentBuilder_
 * starts the activity from a Context, a platform Fragment or a support Fragment. The UI-feedback
 * overrides (progress bar, connection alert, toast and the three *Completed callbacks) post the
 * parent's body to the UI thread. The request overrides (GM action, registration, login, NFC
 * profile) run the parent's body on a background executor and pass any Throwable to the default
 * uncaught-exception handler.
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

/**
 * Views are bound only after setContentView, so no widget field is usable before the layout has
 * been set in onCreate.
 */
public final class ProfileActivity_
    extends ProfileActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_; notifyViewChanged on it is what reaches
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier the current one and returns the one it replaced, so
        // the registration done in init_ lands here; the previous notifier is put back right after
        // the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, so onViewChanged and bindData run after
        // super.onCreate has finished, not during it.
        setContentView(R.layout.activity_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a view of another type only fails, with ClassCastException, where
        // the caller assigns the result.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this activity to whichever notifier replaceNotifier made current, which is
        // onViewChangedNotifier_ at this point in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the layout is attached, so the lookups in onViewChanged see
        // the new views; each setContentView overload rebinds every field.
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

    public static ProfileActivity_.IntentBuilder_ intent(Context context) {
        return new ProfileActivity_.IntentBuilder_(context);
    }

    public static ProfileActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ProfileActivity_.IntentBuilder_(fragment);
    }

    public static ProfileActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ProfileActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are inherited from ProfileActivity; findViewById yields null for an id absent
        // from the current layout, so such a field stays null rather than failing here.
        createProfileTitle = ((TextView) hasViews.internalFindViewById(R.id.createProfileTitle));
        profileTitle = ((TextView) hasViews.internalFindViewById(R.id.profileTitle));
        profileHint = ((TextView) hasViews.internalFindViewById(R.id.profileHint));
        signInTitle = ((TextView) hasViews.internalFindViewById(R.id.signInTitle));
        newProfileTitle = ((TextView) hasViews.internalFindViewById(R.id.newProfileTitle));
        GMFeaturesTitle = ((TextView) hasViews.internalFindViewById(R.id.GMFeaturesTitle));
        profileLogin = ((TextView) hasViews.internalFindViewById(R.id.profileLogin));
        profileCharactersCount = ((TextView) hasViews.internalFindViewById(R.id.profileCharactersCount));
        profileAchievementsCount = ((TextView) hasViews.internalFindViewById(R.id.profileAchievementsCount));
        profileExperimentedCharacter = ((TextView) hasViews.internalFindViewById(R.id.profileExperimentedCharacter));
        loadFromNFCLabel = ((TextView) hasViews.internalFindViewById(R.id.loadFromNFCLabel));
        acceptCGULabel = ((TextView) hasViews.internalFindViewById(R.id.acceptCGULabel));
        loadFromMailLabel = ((TextView) hasViews.internalFindViewById(R.id.loadFromMailLabel));
        createProfileLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.createProfileLayout));
        signInLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.signInLayout));
        initProfileLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.initProfileLayout));
        profileLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.profileLayout));
        GMLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.GMLayout));
        registerLogin = ((EditText) hasViews.internalFindViewById(R.id.registerLogin));
        registerSecretKey = ((EditText) hasViews.internalFindViewById(R.id.registerSecretKey));
        connectLogin = ((EditText) hasViews.internalFindViewById(R.id.connectLogin));
        connectPassword = ((EditText) hasViews.internalFindViewById(R.id.connectPassword));
        gmLoginEdit = ((EditText) hasViews.internalFindViewById(R.id.gmLoginEdit));
        gmSecretKeyEdit = ((EditText) hasViews.internalFindViewById(R.id.gmSecretKeyEdit));
        gmCharacterNameEdit = ((EditText) hasViews.internalFindViewById(R.id.gmCharacterNameEdit));
        // bindData runs only once every widget field above has been assigned.
        bindData();
    }

    /**
     * The builder keeps the launching fragment, if any, so the result is delivered to that
     * fragment instead of to its host activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProfileActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, depending on the constructor used; the
         * Context constructor leaves both null.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the Context for building the Intent.
            super(fragment.getActivity(), ProfileActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order of preference is support fragment, then platform fragment, then Activity
            // context, then a plain start. For example, intent(someActivity) leaves both fragment
            // fields null and takes the ActivityCompat branch.
            if (fragmentSupport_!= null) {
                // This call passes no options, so any lastOptions are dropped on the
                // support-fragment path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options overload of Fragment.startActivityForResult exists only from
                    // Jelly Bean on; below that lastOptions are dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // ignored and the activity is only started.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The returned starter is built on the same context used to create the Intent.
            return new PostActivityStarter(context);
        }

    }

    @Override
    public void displayProgressBar(final boolean toDisplay) {
        // The parent's body runs on the UI thread, so callers on a background thread can use this
        // to touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileActivity_.super.displayProgressBar(toDisplay);
            }

        }, 0L);
    }

    @Override
    protected void alertConnexion() {
        // Posted to the UI thread like displayProgressBar, so the parent's alert is built on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileActivity_.super.alertConnexion();
            }

        }, 0L);
    }

    @Override
    protected void validateGMActionCompleted(final java.lang.String result, final java.lang.String characterName, final java.lang.String login, final java.lang.String password, final boolean isAlreadyFriend, final IGMFeatures activity) {
        // All six arguments are final, so they are captured unchanged for the deferred call on the
        // UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileActivity_.super.validateGMActionCompleted(result, characterName, login, password, isAlreadyFriend, activity);
            }

        }, 0L);
    }

    @Override
    protected void toast(final java.lang.String message) {
        // The message is shown from the UI thread, whatever thread calls toast.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileActivity_.super.toast(message);
            }

        }, 0L);
    }

    @Override
    protected void requestForRegistrationCompleted(final java.lang.String result, final java.lang.String login, final java.lang.String password) {
        // The registration result, login and password are handed to the parent's handler on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileActivity_.super.requestForRegistrationCompleted(result, login, password);
            }

        }, 0L);
    }

    @Override
    protected void validateLoginCompleted(final java.lang.String result, final java.lang.String login, final java.lang.String password) {
        // The login result is handed to the parent's handler on the UI thread, in the same way as
        // the registration result.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileActivity_.super.validateLoginCompleted(result, login, password);
            }

        }, 0L);
    }

    @Override
    protected void validateGMAction(final java.lang.String login, final java.lang.String password, final java.lang.String characterName, final boolean isAlreadyFriend, final IGMFeatures activity) {
        // The parent's body runs on a BackgroundExecutor thread, and this method returns before
        // that work is done.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProfileActivity_.super.validateGMAction(login, password, characterName, isAlreadyFriend, activity);
                } catch (Throwable e) {
                    // Any Throwable, errors included, goes to the process-wide default handler
                    // instead of ending silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void requestForRegistration(final java.lang.String login, final java.lang.String password) {
        // Registration runs off the UI thread; its failures take the same default-handler route as
        // validateGMAction.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProfileActivity_.super.requestForRegistration(login, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void requestLogin(final java.lang.String login, final java.lang.String password) {
        // Login runs off the UI thread and returns to the caller at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProfileActivity_.super.requestLogin(login, password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void getProfileFromNFC(final java.lang.String result) {
        // The NFC payload string is processed off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ProfileActivity_.super.getProfileFromNFC(result);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
