package unnamed;

/**
 * Enumeration with all available logging levels.
 */
public enum LogLevel {
	/** outputs all informations and debugging information **/
	DEBUG,
	/** outputs all informations **/
	INFO,
	/** outputs only warnings and errors **/
	WARNING, 
	/** outputs only errors **/
	ERROR, 
	/** logs nothing **/
	QUIET;
}
