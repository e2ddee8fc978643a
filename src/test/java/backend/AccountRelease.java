package backend;

/** For a test's own run: publishes a newer release in the backend stand-in's seed data. */
public class AccountRelease {
	/**
	 * force is stored as "1" or "0". The description "新版本 " plus the name is what the update tests
	 * look for.
	 */
	public static void publish(BackendServer server, String appvercode, String appvername, boolean force) throws Exception {
		// Holds the server's lock while editing its seed data.
		synchronized (server) {
			server.seed.getJSONObject("release").put("appvercode", appvercode).put("appvername", appvername)
					.put("desc", "新版本 " + appvername).put("force", force ? "1" : "0");
		}
	}
}
