/**
 * Thread that polls the current screen and flushes the pending item
 * while a repaint is needed, polling less often when idle.
 */
public class PollingThread extends Thread {
    
    public void run() {
        // Starts at 100 ms and stays there while repaints keep being needed.
        long timestep = 100;
        int idlePeriods = 0;
        while(true) {
            try {
                Thread.sleep( timestep );
                AbstractScreen screen = App.focusedScreen;
                if( screen != null ) {
                    if( screen.needsRepaint() ) {
                        if(DisplayHelper.pendingItem!=null) {
                            DisplayHelper.flush( DisplayHelper.pendingItem );
                        }
                        timestep = 100;
                        idlePeriods = 0;
                    } else {
                        // idle, wake up less often
                        idlePeriods++;
                        // After more than 10 idle wakeups (about 1.1 s) the loop slows to 300 ms.
                        // The next needed repaint restores 100 ms.
                        if (idlePeriods > 10) {
                            timestep = 300;
                            idlePeriods = 0;
                        }
                    }           
                } else {
                    timestep = 300;
                }
            }
            catch( InterruptedException ex ) {
            }
            catch( Exception ex ) {
            }
        }
    }
}
