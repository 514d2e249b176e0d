package message;

// a text frame from the game's server
public class ServerMessage {
    public String type;
    public String body;
}
