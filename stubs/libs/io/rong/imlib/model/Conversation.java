// Stand-in for the RongCloud IM conversation model: the IM service can't be had here; only the types are used.
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		PRIVATE("private"), DISCUSSION("discussion"), GROUP("group"), CUSTOMER_SERVICE("customer_service"), SYSTEM("system");

		private final String name;

		ConversationType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
