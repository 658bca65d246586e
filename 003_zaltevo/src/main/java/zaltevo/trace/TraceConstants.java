/*
 * Lists every component that Trace accepts and the trace dialog shows, each with a number, a short
 * tag and a name. The order of the array sets the order of the dialog's rows and of
 * getEnabledComponents.
 */
package zaltevo.trace;

/**
 * Every component the program traces under. Component 79 carries the errors of all parts, so
 * tracing it alone traces all errors.
 */
public interface TraceConstants
{
    /**
     * The numbers must stay unique because Trace keys its map by them; a repeated number would
     * keep only the later entry, while the dialog would still show both rows.
     */
    TraceComponent[] TRACE_COMPONENTS =
    {
        new TraceComponent(8, "RES", "Resources and icons"),
        new TraceComponent(21, "CPL", "Device coupler shutdown"),
        new TraceComponent(22, "PRF", "User preferences"),
        new TraceComponent(27, "DVM", "Device model"),
        new TraceComponent(29, "SNT", "SNMP test trap"),
        new TraceComponent(33, "HLT", "Overall health status"),
        new TraceComponent(35, "DSC", "Array discovery and add"),
        new TraceComponent(43, "ALR", "Alerts and e-mail"),
        new TraceComponent(46, "PMN", "Persistent monitor"),
        new TraceComponent(53, "EMW", "Management window initial setup"),
        new TraceComponent(54, "XML", "XML and theme framework"),
        new TraceComponent(55, "FWK", "Framework engine and devices"),
        new TraceComponent(79, "ERR", "All errors"),
        new TraceComponent(80, "MEM", "Memory usage")
    };
}
