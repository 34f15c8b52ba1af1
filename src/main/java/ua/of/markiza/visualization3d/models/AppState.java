/*
 * Holds the current scene selection as one id per catalog (model, cloth, ground, wall,
 * surrounding) plus a sunblind state, all set together by the full constructor.
 */
package ua.of.markiza.visualization3d.models;

import ua.of.markiza.visualization3d.SceneCreator;

public class AppState {
    public AppState(int modelId, int clothId, int groundId, int wallId, int surroundingId, SceneCreator.SunblindState state) {
        ActiveModelId = modelId;
        ActiveClothId = clothId;
        ActiveGroundId = groundId;
        ActiveWallId = wallId;
        ActiveSurroundingId = surroundingId;
        ActiveState = state;
    }

    /**
     * Leaves every id at 0 and ActiveState null until the fields are assigned.
     */
    public AppState(){}

    public int ActiveModelId;
    public int ActiveClothId;
    public int ActiveGroundId;
    public int ActiveWallId;
    public int ActiveSurroundingId;
    public SceneCreator.SunblindState ActiveState;
}
