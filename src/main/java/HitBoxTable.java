/**
 * Ten hitbox slots holding x, y, width, height, value and priority; a value of -1 marks a slot as
 * empty.
 */
public class HitBoxTable {
    /**
     * New slots hold value 0, not -1, so insert finds no free slot until clear has run.
     */
    int[][] slots = new int[10][6];

    /** Insert a hitbox frame into the first empty slot with the given priority (lower = checked first). */
    public void insert(int priority, SpriteFrame frame, int value) {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i][4] == -1) {
                this.slots[i][0] = frame.x;
                this.slots[i][1] = frame.y;
                this.slots[i][2] = frame.width;
                this.slots[i][3] = frame.height;
                this.slots[i][4] = value;
                this.slots[i][5] = priority;
                return;
            }
        }
    }

    /** Update the first existing hitbox entry matching the given priority. */
    public void update(int priority, SpriteFrame frame, int value) {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i][5] == priority) {
                this.slots[i][0] = frame.x;
                this.slots[i][1] = frame.y;
                this.slots[i][2] = frame.width;
                this.slots[i][3] = frame.height;
                this.slots[i][4] = value;
                this.slots[i][5] = priority;
                return;
            }
        }
    }

    /** Clear all hitbox slots. */
    public void clear() {
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i][4] = -1;
        }
    }

    /** Returns the value of the highest-priority (lowest priority index) hitbox at the given point, or -1. */
    public int getValueAt(int x, int y) {
        int bestPriority = 10;
        int bestIndex = -1;
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i][4] != -1 && GraphicsUtil.isInsideRect(x, y, 1, 1, this.slots[i][0], this.slots[i][1], this.slots[i][2], this.slots[i][3]) && this.slots[i][5] < bestPriority) {
                bestPriority = this.slots[i][5];
                bestIndex = i;
            }
        }
        if (bestIndex == -1) {
            return -1;
        }
        return this.slots[bestIndex][4];
    }

    /** Returns the priority index of the highest-priority hitbox at the given point, or -1. */
    public int getIdAt(int x, int y) {
        int bestPriority = 10;
        int bestIndex = -1;
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i][4] != -1 && GraphicsUtil.isInsideRect(x, y, 1, 1, this.slots[i][0], this.slots[i][1], this.slots[i][2], this.slots[i][3]) && this.slots[i][5] < bestPriority) {
                bestPriority = this.slots[i][5];
                bestIndex = i;
            }
        }
        if (bestIndex == -1) {
            return -1;
        }
        return this.slots[bestIndex][5];
    }
}
