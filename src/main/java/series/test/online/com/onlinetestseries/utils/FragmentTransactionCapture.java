/*
 * Wraps each fragment operation in a Runnable and passes it through run, which executes it at once
 * or queues it while the static saveState flag is set. The activity must call setSaveState(true)
 * when its state is saved and, on resume, setSaveState(false) and then executePendingEvents. If
 * those two are called in the other order, the replayed events are simply queued again. The flag
 * and queue are static, so every caller shares them.
 */
package series.test.online.com.onlinetestseries.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs fragment transactions at once, or, while the activity's state is saved (between
 * onSaveInstanceState and onResume), keeps them and runs them in executePendingEvents.
 */
public class FragmentTransactionCapture {

    /**
     * Marker for the enter argument meaning no animations; 0 is treated the same way.
     */
    private static final int NO_ANIMATION = -1;
    private static boolean saveState;
    /**
     * Guarded by the class lock, the same lock the static synchronized setSaveState takes.
     */
    private static final List<Runnable> pendingEvents = new ArrayList<>();

    public static synchronized void setSaveState(boolean isStateSaved) {
        saveState = isStateSaved;
    }

    public static void replace(final FragmentManager fragmentManager, final int containerId, final Fragment fragment,
                               final int enter, final int exit, final int popEnter, final int popExit,
                               final boolean addToBackStack) {
        run(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = fragmentManager.beginTransaction().setReorderingAllowed(true);
                // Animations are applied only when enter is a real resource; exit and pop values
                // are then ignored too.
                if (enter != NO_ANIMATION && enter != 0) {
                    transaction.setCustomAnimations(enter, exit, popEnter, popExit);
                }
                transaction.replace(containerId, fragment);
                if (addToBackStack) {
                    // The back-stack entry is named after the fragment's class, so it can later be
                    // found or popped by that name.
                    transaction.addToBackStack(fragment.getClass().getName());
                }
                // commit, not commitAllowingStateLoss: after state is saved this throws
                // IllegalStateException, which run catches to queue the event.
                transaction.commit();
            }
        });
    }

    public static void remove(final FragmentManager fragmentManager, final Fragment fragment) {
        run(new Runnable() {
            @Override
            public void run() {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
        });
    }

    public static void popBackStackTo(final FragmentManager fragmentManager, final FragmentManager.BackStackEntry entry, final int flags) {
        run(new Runnable() {
            @Override
            public void run() {
                // Pops by the entry's id; flags such as FragmentManager.POP_BACK_STACK_INCLUSIVE
                // decide whether the entry itself is popped as well.
                fragmentManager.popBackStack(entry.getId(), flags);
            }
        });
    }

    public static void executePendingEvents() {
        List<Runnable> events;
        synchronized (FragmentTransactionCapture.class) {
            // Copied and cleared under the lock, then replayed outside it, so events that run
            // queues again during replay go into the fresh list rather than the one being
            // iterated.
            events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        for (Runnable event : events) {
            run(event);
        }
    }

    private static void run(Runnable event) {
        synchronized (FragmentTransactionCapture.class) {
            // Only the check and the enqueue hold the lock; the transaction itself runs outside
            // it.
            if (saveState) {
                pendingEvents.add(event);
                return;
            }
        }
        try {
            event.run();
        } catch (IllegalStateException e) {
            // the state was saved before the flag was set: keep it for onResume
            synchronized (FragmentTransactionCapture.class) {
                pendingEvents.add(event);
            }
        }
    }
}
