/*
 * Subclass of NFCActivity that binds the @ViewById fields once a layout is set and moves the
 * annotated methods onto the right thread. In onCreate it registers itself on a private notifier,
 * runs the parent onCreate, then sets activity_nfc. Setting the content fires onViewChanged, which
 * fills the view fields and calls bindData. Methods marked @UiThread in the parents are posted to
 * the main thread through UiThreadExecutor, and @Background ones run on BackgroundExecutor, each
 * by calling the parent body inside a task. IntentBuilder_ builds and starts the intent for this
 * class from a context or either kind of fragment.
 */
package com.jalnotor.empire.legends.android.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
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

public final class NFCActivity_
    extends com.jalnotor.empire.legends.android.activities.NFCActivity
    implements HasViews, OnViewChangedListener
{


    /**
     * One notifier per instance, so only this activity's listener hears about its own content
     * changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier in force is static; swapping in this instance's one makes init_ register on
        // it, and restoring the old one afterwards leaves other objects unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the parent onCreate, so EmpireActivity's window-feature request comes first;
        // this call ends in bindData.
        setContentView(R.layout.activity_nfc);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's declared type must match the view with that id.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so each layout change rebinds the fields and
        // runs bindData again.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * Entry points for building an intent that starts this class.
     */
    public static NFCActivity_.IntentBuilder_ intent(Context context) {
        return new NFCActivity_.IntentBuilder_(context);
    }

    public static NFCActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NFCActivity_.IntentBuilder_(fragment);
    }


    public static NFCActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new NFCActivity_.IntentBuilder_(supportFragment);
    }


    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field gets the view with the same id, or null when the current layout has none.
        nfcTagTitle = ((TextView) hasViews.internalFindViewById(R.id.nfcTagTitle));
        nfcBeamTitle = ((TextView) hasViews.internalFindViewById(R.id.nfcBeamTitle));
        nfcReceiveBeamTitle = ((TextView) hasViews.internalFindViewById(R.id.nfcReceiveBeamTitle));
        nfcTagSuccess = ((TextView) hasViews.internalFindViewById(R.id.nfcTagSuccess));
        nfcTagLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.nfcTagLayout));
        nfcBeamLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.nfcBeamLayout));
        nfcReceiveBeamLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.nfcReceiveBeamLayout));
        // Called only after every field is assigned, since bindData uses the titles and layouts.
        bindData();
    }

    @Override
    public void displayProgressBar(final boolean toDisplay) {
        // The parent body is posted to the main thread; the caller returns without waiting for it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NFCActivity_.super.displayProgressBar(toDisplay);
            }

        }, 0L);
    }

    @Override
    protected void alertConnexion() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NFCActivity_.super.alertConnexion();
            }

        }, 0L);
    }

    @Override
    protected void validateGMActionCompleted(final String result, final String characterName, final String login, final String password, final boolean isAlreadyFriend, final IGMFeatures activity) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // This is how validateGMAction, running on a worker, reaches the parsing and
                // toasts on the main thread.
                NFCActivity_.super.validateGMActionCompleted(result, characterName, login, password, isAlreadyFriend, activity);
            }

        }, 0L);
    }

    @Override
    protected void toast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // Lets worker-thread methods such as writeOnNFCTag show toasts, since the toast
                // itself runs on the main thread.
                NFCActivity_.super.toast(message);
            }

        }, 0L);
    }

    @Override
    public void startWriteOnNFCTag() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // Queued even when called on the main thread, so bindData and onResume return
                // before dispatch is armed.
                NFCActivity_.super.startWriteOnNFCTag();
            }

        }, 0L);
    }

    @Override
    public void loadGMDataCompleted() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // NFCActivity marks this @UiThread, so the toast and finish run on the main thread
                // wherever the callback comes from.
                NFCActivity_.super.loadGMDataCompleted();
            }

        }, 0L);
    }

    @Override
    protected void validateGMAction(final String login, final String password, final String characterName, final boolean isAlreadyFriend, final IGMFeatures activity) {
        // The parent body runs on a BackgroundExecutor worker; the caller, often the main thread,
        // returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NFCActivity_.super.validateGMAction(login, password, characterName, isAlreadyFriend, activity);
                } catch (final Throwable e) {
                    // Only exceptions the parent body lets escape reach here; they go to the
                    // process-wide default handler instead of vanishing on the worker.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void writeOnNFCTag(final Ndef ndef) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Tag I/O runs here off the main thread, using the tag handle captured as
                    // final for the task.
                    NFCActivity_.super.writeOnNFCTag(ndef);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void loadCharacterFromBeam(final String content) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Beam parsing also runs on a worker, with its toasts posted back through
                    // toast.
                    NFCActivity_.super.loadCharacterFromBeam(content);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void loadCharacterFromTag(final String content) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The tag path then calls validateGMAction, which schedules its own worker
                    // task from this one.
                    NFCActivity_.super.loadCharacterFromTag(content);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Intent builder for this class; the base ActivityIntentBuilder holds the intent, context and
     * options used below.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<NFCActivity_.IntentBuilder_>
    {

        /**
         * At most one fragment field is set, by the matching constructor, and it decides who
         * starts the activity.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, NFCActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, since its activity serves as the context.
            super(fragment.getActivity(), NFCActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NFCActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The starter is picked in order: support fragment, then framework fragment, then the
         * context; options are passed only on API 16 and up, where the calls accept them.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
                            // A context that is not an Activity cannot receive a result, so the
                            // request code is dropped here.
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned so the caller can chain a follow-up call on the starting context.
            return new PostActivityStarter(context);
        }

    }

}
