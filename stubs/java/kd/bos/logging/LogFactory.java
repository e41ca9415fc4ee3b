/* Host stand-in: loggers that write to stderr, with "{}" placeholders filled in order. */
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void write(String level, String message, Object... args) {
                StringBuilder text = new StringBuilder(String.valueOf(message));
                Throwable error = null;
                for (Object arg : args == null ? new Object[0] : args) {
                    int at = text.indexOf("{}");
                    if (arg instanceof Throwable && at < 0) {
                        error = (Throwable) arg;
                    } else if (at >= 0) {
                        text.replace(at, at + 2, String.valueOf(arg));
                    }
                }
                System.err.println(level + " " + name + " - " + text);
                if (error != null) {
                    System.err.println("    " + error);
                }
            }

            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            @Override
            public void error(String message, Throwable e) {
                write("ERROR", message, e);
            }

            @Override
            public void error(Throwable e) {
                write("ERROR", "", e);
            }

            // Debug messages are dropped and isDebugEnabled always gives false in this stub,
            // whereas the platform's logger writes them when its logging configuration enables the
            // debug level.
            @Override
            public void debug(String message, Object... args) {
            }

            @Override
            public boolean isDebugEnabled() {
                return false;
            }

            @Override
            public boolean isInfoEnabled() {
                return true;
            }
        };
    }
}
