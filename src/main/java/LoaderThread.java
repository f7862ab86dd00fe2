/**
 * Runs resource switching off the calling thread, then asks the controller to update.
 */
final class LoaderThread extends Thread {

	private RoomListScreen resource;
	
	LoaderThread(RoomListScreen resource) {
		this.resource = resource;
	}

	//---------------------------------------------------------------------------
	// Switches the resource to its primary data on a separate thread
	//--------------------------------------------------------------------------- 

	public final void run() {
		// Must run before the list is removed and built again from the new page.
		RoomListScreen.loadRooms(resource);
		resource.items.removeElement(resource.roomList);
		RoomListScreen.buildList(resource);
		resource.addItem(resource.roomList);

		resource.roomList.focused = true;
		resource.roomList.show();
		AppController.instance.update();
	}
}
