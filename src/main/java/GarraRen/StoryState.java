/*
 * Holds story progress counters; reset zeroes frame, index and count but keeps score, level and
 * timer.
 */
package GarraRen;

class StoryState {
    int frame;
    int index;
    int count;
    int score;
    int level;
    int timer;
    
    public StoryState() {
        frame = 0;
        index = 0;
        count = 0;
        score = 0;
        level = 0;
        timer = 0;
    }
    
    void reset() {
        frame = 0;
        index = 0;
        count = 0;
    }
}
