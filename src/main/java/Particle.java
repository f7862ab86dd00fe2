/**
 * A particle of a level's effects; levels start with none.
 */
public class Particle {
}
