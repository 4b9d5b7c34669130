package checks;

// Comprobaciones de parámetros no nulos
public final class ParameterChecks {
    /**
     * Throws if a parameter declared non-null is null; paramName names it in the message.
     */
    public static void checkParameterNotNull(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }
}
