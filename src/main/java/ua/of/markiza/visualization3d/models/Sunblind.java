/*
 * Describes one sunblind configuration: the shape, texture and surrounding ids it belongs to, its
 * frame color, one string per open state with a matching shadow string, and the ordered list of
 * states it can take. InitStates derives that list from a model's name, while SetState replaces it
 * directly.
 */
package ua.of.markiza.visualization3d.models;

import java.util.ArrayList;
import java.util.List;

public class Sunblind {
    public enum State{
        Closed,
        PreStartOpened,
        StartOpened,
        PreOpened,
        Opened,
        FullOpened
    }

    public enum ModelColor{
        Default,
        White,
        Brown
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show up here.
     */
    public void SetState(List<State> states){
        this.States = states;
    }

    public Sunblind(String id, int shapeId, int textureId, int surroundingId, ModelColor color){
        Id = id;
        ShapeId = shapeId;
        TextureId = textureId;
        SurroundingId = surroundingId;
        Color = color;
    }

    /**
     * Matching ignores case: "Veranda" yields five states from Closed to Opened, "Malaga" yields
     * Closed, StartOpened, Opened, FullOpened, and any other name yields Closed, StartOpened,
     * Opened; model.Name must be non-null.
     */
    public void InitStates(MarkizaModel model){
        List<State> states = new ArrayList<>();
        switch (model.Name.toLowerCase()){
            case "veranda":
                states.add(State.Closed);
                states.add(State.PreStartOpened);
                states.add(State.StartOpened);
                states.add(State.PreOpened);
                states.add(State.Opened);
                this.States = states;
                break;
            case "malaga":
                states.add(State.Closed);
                states.add(State.StartOpened);
                states.add(State.Opened);
                states.add(State.FullOpened);
                this.States = states;
                break;
            default:
                states.add(State.Closed);
                states.add(State.StartOpened);
                states.add(State.Opened);
                this.States = states;
                break;
        }
    }

    /**
     * One string per State constant, named to match it.
     */
    public String Closed;
    public String PreStartOpened;
    public String StartOpened;
    public String PreOpened;
    public String Opened;
    public String FullOpened;

    /**
     * Shadow strings parallel the state strings one for one.
     */
    public String ShadowToClosed;
    public String ShadowToPreStartOpened;
    public String ShadowToStartOpened;
    public String ShadowToPreOpened;
    public String ShadowToOpened;
    public String ShadowToFullOpened;

    public String Id;
    public int ShapeId;
    public int TextureId;
    public int SurroundingId;

    public ModelColor Color;
    public List<State> States;

    public Sunblind() {
    }
}
