/*
 * Runs the table crypt service from the command line: it starts a Spring context over the security
 * package and takes the dataInitialDBCrypt bean. It then sets up the key parameters for the table
 * named by args[0], and encrypts and decrypts each later argument, printing both results.
 */
import com.hikvision.crypt.security.service.IDataInitialDBCrypt;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Usage: Example TABLE VALUE... : encrypts each value for the table and decrypts it back.
 */
public class Example {

	public static void main(String[] args) {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.hikvision.crypt.security")) {
			IDataInitialDBCrypt crypt = context.getBean("dataInitialDBCrypt", IDataInitialDBCrypt.class);
			// Must run before encrypt or decrypt, because the tests show that both throw
			// CryptException for a table that has not been initialised.
			crypt.getAndInitTableEncryptParam(args[0]);
			for (int i = 1; i < args.length; i++) {
				String hex = crypt.encrypt(args[i], args[0]);
				System.out.println(args[i] + " -> " + hex + " -> " + crypt.decrypt(hex, args[0]));
			}
		}
	}
}
