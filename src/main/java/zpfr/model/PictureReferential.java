/*
 * Holds the choice that Model.pictureReferential keeps, MAX_WIDTH_HEIGHT by default, and
 * setPictureReferential changes.
 */
package zpfr.model;

/**
 * Referential of the picture coordinates that an effect's positions are expressed in:
 * relative to the larger of the picture's width and height, or to half its height.
 */
public enum PictureReferential {
	MAX_WIDTH_HEIGHT,
	HEIGHT2
}
