package source;

/**
 * What hands frames to a renderer (the session).
 */
public interface RenderSource {
}
