/*
 * Id-and-name record for one surrounding in an update snapshot.
 */
package ua.of.markiza.visualization3d.updater.dto;

public class SurroundingDto  extends EntityDto {
    public SurroundingDto(int id, String name) {
        super(id, name);
    }
}
