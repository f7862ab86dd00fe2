/**
 * Runs resource switching off the calling thread, then asks the controller to update.
 */
final class LoaderThread extends Thread {

	private Resource resource;
	
	LoaderThread(Resource resource) {
		this.resource = resource;
	}

	//---------------------------------------------------------------------------
	// Switches the resource to its primary data on a separate thread
	//--------------------------------------------------------------------------- 

	public final void run() {
		// Must run before the items are removed and the primary is attached.
		Resource.prepare(resource);
		((ItemContainer)resource).items.removeElement(resource.primary);
		((ItemContainer)resource).items.removeElement(resource.secondary);
		resource.clearState();
		resource.attach(resource.primary);

		// The primary is ready and the secondary is not, so only one reports ready.
		resource.primary.ready = true;
		if (resource.secondary != null) {
			resource.secondary.ready = false;
		}
		resource.primary.finish();
		AppController.instance.update();
	}
}
