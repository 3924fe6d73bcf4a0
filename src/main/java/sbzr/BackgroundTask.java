/*
 * Runs a Task through AsyncTask and relays the task's progress and errors to the activity and, if
 * one was given, to a progress dialog. onPreExecute registers this object as a task listener.
 * doInBackground hands task.run to the activity's handleUserRequest. onPostExecute dismisses the
 * dialog and unregisters, so the listener is attached for one execution. Progress callbacks arrive
 * on whatever thread calls reportProgress.
 */
package sbzr;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import unnamed.StringDecoder2;

import zpfr.ui.PapActivity;

/**
 * Common methods for background tasks.
 * 
 */
public class BackgroundTask extends AsyncTask<Void, Void, Void> implements Task.Listener{

    private static final String TAG = BackgroundTask.class.toString();
    
    protected PapActivity activity;
    protected ProgressDialog dialog;
    protected Task task;
    /**
     * Kept as the default unless the constructor taking a message string replaces it.
     */
    protected String message = StringDecoder2.decode("");
    
    public BackgroundTask(PapActivity activity, Task task, String message){
        this.task = task;
        this.activity = activity;
        this.message = message;
    }
    
    public BackgroundTask(PapActivity activity, Task task){
        this.task = task;
        this.activity = activity;
    }
    
    public BackgroundTask(PapActivity activity, Task task, ProgressDialog dialog){
        this.task = task;
        this.activity = activity;        
        this.dialog = dialog;
    }
    
    @Override 
    public void notifyProgress(float progress)
    {
        activity.setProgress(progress);
        if (dialog != null){
            // Scales the 0..1 fraction to the dialog's range and truncates, e.g. max 100 and
            // progress 0.427f gives 42.
            dialog.setProgress((int)(dialog.getMax()*progress));
        }
    }
    
    @Override
    public void notifyError(String error) {
        Log.e(TAG, StringDecoder2.decode("") + error);
        // Besides logging, the error text is forwarded as the third argument of an analytics
        // event.
        activity.sendGoogleAnalyticsEvent(StringDecoder2.decode(""), StringDecoder2.decode(""), error);        
    }
    
    public void setSpinner()
    {
    }

    @Override
    protected void onPreExecute(){
        
        // Registration happens in onPreExecute, before doInBackground starts, so progress reported
        // as soon as the task runs reaches this listener.
        task.addListener(this);
    }
    
    @Override
    protected void onPostExecute(Void unused){
        // The dialog reference is cleared only if it was showing and dismiss did not throw; a
        // dialog that is not showing keeps its reference.
        if (dialog != null) {            
            if (dialog.isShowing()) {
                try{
                    dialog.dismiss();
                    dialog = null;
                }
                catch(Throwable t){
                    
                }
            }
        }
        // Unregistering stops the task from calling into this object after the run ends, whether
        // or not a dialog was used.
        task.removeListener(this);        
    }
    
    @Override
    protected Void doInBackground(Void... unused) {
        activity.handleUserRequest(new Runnable() {  
            @Override
            public void run() {
                task.run();
            }
        });

        // There is no result value; callers observe progress and errors through the listener
        // callbacks instead.
        return(null);
    }
}
