package unnamed;

/** Another name of {@link StringDecoder2}. */
public class StringDecoder extends StringDecoder2 {
}
