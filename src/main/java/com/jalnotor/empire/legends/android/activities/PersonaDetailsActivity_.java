/*
 * Subclass of PersonaDetailsActivity that binds the parent's view fields and moves selected parent
 * methods onto the main thread or a background thread using the AndroidAnnotations runtime. During
 * onCreate it makes its own notifier current, registers itself on it, then restores the previous
 * notifier. Each setContentView call then fires onViewChanged, which looks up every view, assigns
 * the inherited fields and finally calls afterViews. The static intent factories return
 * IntentBuilder_, which picks how to launch the activity from whichever context or fragment it was
 * built with.
 */
package com.jalnotor.empire.legends.android.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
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

public final class PersonaDetailsActivity_
    extends PersonaDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only setContentView fires it, so views are bound only after a layout
     * is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be restored afterwards.
        // init_ must run while this instance's notifier is current, otherwise
        // registerOnViewChangedListener would attach this listener to some other notifier and
        // onViewChanged would never fire.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the restore because it notifies through the onViewChangedNotifier_ field
        // directly, not through the current notifier.
        setContentView(R.layout.activity_persona_details);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException only
        // where the caller casts or uses the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both animations are loaded here, before super.onCreate and setContentView, so they
        // already exist when afterViews runs from onViewChanged.
        slideUpLeft = AnimationUtils.loadAnimation(this, R.anim.slideup_left);
        slideUpRight = AnimationUtils.loadAnimation(this, R.anim.slideup_right);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has inflated the layout, so onViewChanged can find the
        // views. Calling any setContentView overload again rebinds every field and runs afterViews
        // again.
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
     * Each factory wraps its argument in IntentBuilder_; the argument type decides which start
     * path startForResult takes.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is absent from the current layout; casting null
        // succeeds, so the field simply stays null.
        personaName = ((TextView) hasViews.internalFindViewById(R.id.personaName));
        personaSpecies = ((TextView) hasViews.internalFindViewById(R.id.personaSpecies));
        personaWorld = ((TextView) hasViews.internalFindViewById(R.id.personaWorld));
        personaAge = ((TextView) hasViews.internalFindViewById(R.id.personaAge));
        personaLikes = ((TextView) hasViews.internalFindViewById(R.id.personaLikes));
        personaDislikes = ((TextView) hasViews.internalFindViewById(R.id.personaDislikes));
        personaBackground = ((TextView) hasViews.internalFindViewById(R.id.personaBackground));
        backgroundTitle = ((TextView) hasViews.internalFindViewById(R.id.backgroundTitle));
        likesTitle = ((TextView) hasViews.internalFindViewById(R.id.likesTitle));
        dislikesTitle = ((TextView) hasViews.internalFindViewById(R.id.dislikesTitle));
        personaContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.personaContainer));
        personaIntroLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.personaIntroLayout));
        personaBackgroundLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.personaBackgroundLayout));
        // Called last so that afterViews sees every field already assigned.
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.persona_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void displayProgressBar(final boolean toDisplay) {
        // The parent's work is handed to UiThreadExecutor with an empty id and zero delay, so
        // callers on any thread can use it to touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches the parent's implementation; a plain call would
                // re-enter this override and queue the task again.
                PersonaDetailsActivity_.super.displayProgressBar(toDisplay);
            }

        }
        , 0L);
    }

    @Override
    protected void alertConnexion() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PersonaDetailsActivity_ .super.alertConnexion();
            }

        }
        , 0L);
    }

    @Override
    protected void validateGMActionCompleted(final String result, final String characterName, final String login, final String password, final boolean isAlreadyFriend, final IGMFeatures activity) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PersonaDetailsActivity_ .super.validateGMActionCompleted(result, characterName, login, password, isAlreadyFriend, activity);
            }

        }
        , 0L);
    }

    @Override
    protected void toast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PersonaDetailsActivity_ .super.toast(message);
            }

        }
        , 0L);
    }

    @Override
    protected void validateGMAction(final String login, final String password, final String characterName, final boolean isAlreadyFriend, final IGMFeatures activity) {
        // Runs the parent's validateGMAction on BackgroundExecutor with empty id and serial
        // arguments and no delay, so the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PersonaDetailsActivity_ .super.validateGMAction(login, password, characterName, isAlreadyFriend, activity);
                } catch (Throwable e) {
                    // Any Throwable, including Errors, goes to the process-wide default handler
                    // instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder bound to PersonaDetailsActivity_ that remembers at most one fragment, so a result
     * can go back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PersonaDetailsActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PersonaDetailsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the builder's context, so the fragment should
            // be attached when this runs.
            super(fragment.getActivity(), PersonaDetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PersonaDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then framework fragment, then Activity context, then
            // any other context. The support fragment path passes no options, while the framework
            // fragment passes lastOptions only on Jelly Bean and later.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // Only an Activity context can receive a result; ActivityCompat handles the
                    // options for older platforms.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // A non-Activity context cannot get a result, so requestCode is unused
                            // and the activity is just started.
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned for every path, wrapping the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
