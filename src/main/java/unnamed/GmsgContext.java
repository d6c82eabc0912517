package unnamed;

/** The ad a GMSG came from, handed to each GmsgHandler. */
public class GmsgContext {
}
