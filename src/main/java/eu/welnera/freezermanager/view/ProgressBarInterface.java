package eu.welnera.freezermanager.view;

/**
 * Interface used to disable and enable a progress bar
 */
public interface ProgressBarInterface {
    /**
     * Disable progess bar
     */
    void disableProgressBar();

    /**
     * Enable progress bar
     */
    void enableProgresBar();
}
