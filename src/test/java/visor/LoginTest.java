package visor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.Fleet;
import visor.enumeration.TypeStatusLogin;

public class LoginTest {
	@Test
	public void rightAndWrongPassword() throws Exception {
		assertEquals(TypeStatusLogin.INCORRECT, Fleet.login("demo", "wrong"));
		assertEquals(TypeStatusLogin.OK, Fleet.login("demo", "demo"));
	}
}
