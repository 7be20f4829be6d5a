package zero.data.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class MessagesTest {

	@Test
	void textComesBackWithTheValuesInPlace() {
		// The values fill the text in argument order: 12345, false, 678.
		assertEquals("The autocommit mode of the connection 12345 could not be set to false (manager 678).",
				Messages.___2("SET_AUTO_COMMIT_FAILURE", 12345, false, 678));
		assertEquals("The connection is null.", Messages.__("CONNECTION_NULL"));
		// The loggers of the data layer are created with the same bundle; they only start if it is there.
		assertEquals("The connection is null.", Logger.getLogger("zero.data.MessagesTest", Messages.BUNDLE_NAME)
				.getResourceBundle().getString("CONNECTION_NULL"));
	}
}
