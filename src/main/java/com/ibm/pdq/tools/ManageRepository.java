package com.ibm.pdq.tools;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.repository.ManageRepositoryImpl;

import java.io.PrintWriter;

/**
 * Front-end process for the pureQuery manage repository utility.
 * <p>
 * The work is delegated to {@link ManageRepositoryImpl}, either from the command
 * line through {@link #main(String[])} or from tooling through
 * {@link #useManageRepository(String[], PrintWriter)}.
 * </p>
 */
public class ManageRepository
{
	/**
	 * Result code returned when no change was needed and the work was skipped.
	 */
	static public final int RESULT_SKIP_NO_CHANGE = 31;
  
	static {
		// The license check runs once, when the class is first loaded, so an unlicensed install
		// fails before any constructor or main can run.
		if (!com.ibm.pdq.runtime.internal.Configuration.isLicensed__) {
	        // Throwing an Error from a static initializer leaves the class unusable for the rest
	        // of the JVM's life.
	        throw new Error(ExceptionFactory.createDataRuntimeExceptionForToolsOnlyNoLogging(Messages.getText("ERR_MANAGEREPOSITORY_LICENSE"), null, 11022));
	    }
	}
	
	private boolean inEclipse = false;

	/**
	 * Defaults to a non-Eclipse run.
	 */
	public ManageRepository() {
		this(false);
	}

	public ManageRepository(boolean inEclipse) {
		this.inEclipse = inEclipse;
	}

	/**
	 * Runs the manage repository utility with the given command line arguments
	 * and exits with its result code.
	 */
    public static void main(String[] args) {
        // Passwords are hidden in the system properties before any work starts.
        PureQueryUtility.hidePasswordInSystemProps();
        ManageRepositoryImpl manageRepository = new ManageRepositoryImpl(new PrintWriter(System.out, true));
        int result = manageRepository.mainImpl(args);
        System.exit(result);
    }
	
	/**
	 * Unlike main, this returns the result code rather than exiting, so tooling callers keep their
	 * JVM.
	 */
	public int useManageRepository(String[] args, PrintWriter writer) {
		ManageRepositoryImpl manageRepositoryImpl = new ManageRepositoryImpl(writer);
		manageRepositoryImpl.setInEclipse(inEclipse);
		return manageRepositoryImpl.mainImpl(args);
	}
	
}
