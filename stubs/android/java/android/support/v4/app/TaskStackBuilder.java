/*
 * Stand-in for the support library's TaskStackBuilder in the form the app calls; the support-v4 jar
 * that Maven Central serves has an older one. The framework's TaskStackBuilder builds the stack;
 * the context starts it, as the support library does.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;

public final class TaskStackBuilder {

    private final Context context;
    private final android.app.TaskStackBuilder builder;

    private TaskStackBuilder(Context context) {
        this.context = context;
        builder = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addNextIntentWithParentStack(Intent nextIntent) {
        builder.addNextIntentWithParentStack(nextIntent);
        return this;
    }

    /**
     * An empty stack goes straight to the context here; the support library's version throws
     * IllegalStateException instead.
     */
    public void startActivities() {
        context.startActivities(builder.getIntents());
    }
}
