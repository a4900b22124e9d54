/*
 * Ends the welcome flow: finishes the activity if the user opened it, otherwise opens the document
 * list.
 */
package net.seldalio.scanner;

final class PageAdvanceRunnable implements Runnable
{
	final WelcomePageChangeListener listener;
	
	PageAdvanceRunnable(WelcomePageChangeListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		if(listener.activity.launchedByUser) {
			listener.activity.finish();
		}
		else {
			listener.activity.openDocumentList();
		}
	}
}
