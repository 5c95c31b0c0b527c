/*
 * Background thread, started by its own constructor, that writes the engine's pending record and
 * then clears the pending bytes and name.
 */
package unnamed;

final class RecordWriter extends Thread {
	private final TvCanvas engine;

	public RecordWriter(TvCanvas engine) {
		this.engine = engine;
		start();
	}

	public void run() {
		engine.writeRecord(TvCanvas.getPendingName(engine), TvCanvas.getPendingBytes(engine));
		// Clearing follows the write, so the data stays pending until it is stored.
		TvCanvas.clearPendingBytes(engine, null);
		TvCanvas.clearPendingName(engine, null);
	}
}
