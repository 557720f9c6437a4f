package backend;

/** User centre, messages, points, collections list, feedback endpoints of the stand-in backend. */
public final class UserCenterApi {

	private UserCenterApi() {
	}

	static void register(final StandInBackend b) {
	}
}
