package analytics;

/** Event names for {@link Analytics#logEvent}; Details is the key of the details text. */
public enum AnalyticsEvent {
    ThrowGoingOutCard,
    RobotRearrange,
    MeldFrame,
    ReArrange,
    Details
}
