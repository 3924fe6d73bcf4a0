/*
 * Unchecked exception that Task.reportProgress throws once the task is canceled.
 */
package sbzr;

public class TaskCanceledException extends RuntimeException{
    static final long serialVersionUID = 1L;
    
}
