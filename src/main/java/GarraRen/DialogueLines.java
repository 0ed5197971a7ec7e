package GarraRen;

/**
 * 剧情对白文本
 * 由 GameLoop 在对应的剧情进度或与游戏人物对话时显示
 */
class DialogueLines {
    /** 龙出生 */
    static String birthNewsDialogue = "接生婆：生了，生了！是个男孩！\n父亲：就叫他\"龙\"吧，盼他长大后能降伏恶龙，让乡亲们重返家园。";
    /** 村民谈恶龙（离家之前） */
    static String monsterOneDialogue = "村民：听说恶龙昨夜又飞到东边的村子，抓走了好几个孩子……这日子什么时候才是个头啊！";
    /** 村民（离家之后） */
    static String villagerDialogue = "村民：龙，路上小心！野外的道路上常有妖怪出没，打不过就先躲开吧。";
    /** 父亲谈恶龙 */
    static String fatherDragonWarningDialogue = "父亲：龙，你已经长大了。恶龙年年为患，咱们逃到这里也不得安生。明天你就出门拜师学艺吧，学成之后再去降伏恶龙！";
    /** 父亲送别 */
    static String fatherFarewellDialogue = "父亲：去吧，孩子。路上多加小心，家里有我和你娘照应，不必挂念。";
    /** 与父亲重逢 */
    static String reunionFatherDialogue = "父亲：龙，你可回来了！你走后恶龙又来过一次，把你妹妹抓走了……\n龙：爹，您放心，我这就乘飞天宝盒去恶龙岛，一定把妹妹救回来！";
    /** 老者指路 */
    static String npc19QuestDialogue = "老者：年轻人，想学本事吗？东北角住着一位公爵大人，人称胖神仙，本事大得很。村南的路我已替你打通，去找他吧！";
    /** 老者闲谈 */
    static String npc19IdleDialogue = "老者：公爵大人就在东北角，沿着村南的大路往东走，再往北就到了。";
    /** 公爵胖神仙 */
    static String dukeFatImmortalDialogue = "公爵：呵呵，我就是人称胖神仙的公爵。想拜我为师？先去西北林子里找那位老婆婆，她若肯点头，我便收你为徒。";
    /** 公爵等待 */
    static String npc20WaitDialogue = "公爵：还没见到老婆婆吗？她就在西北边的林子里。";
    /** 回到公爵处 */
    static String npc20ReturnDialogue = "公爵：哈哈，连老婆婆的魔剑都到手了！好，我今天就收你为徒，看好了——";
    /** 老婆婆考验 */
    static String npc22QuestDialogue = "老婆婆：想拜胖神仙为师？先让老身看看你的本事！";
    /** 老婆婆闲谈 */
    static String npc22IdleDialogue = "老婆婆：年轻人，好好用那把魔剑，别辜负了它。";
    /** 老婆婆赠剑 */
    static String oldWifeGiftDialogue = "老婆婆：好身手！老身这把魔剑就送给你了，快回去告诉胖神仙吧。\n得到魔剑！";
    /** 公爵化作宝盒 */
    static String dukeTreasureBoxDialogue = "公爵化作一只宝盒，盒中传出声音：徒儿，盒中藏着为师毕生的功夫，从今天起你就对着它练功吧！";
    /** 师父赠飞天宝盒 */
    static String teacherFlyingBoxDialogue = "师父：三年了，你的功夫已经学成。这只\"飞天宝盒\"能载人飞越大海，你就乘着它去恶龙岛吧！";
    /** 宝盒摔坏 */
    static String brokenBoxDialogue = "飞天宝盒在半空中突然失灵，一头栽了下来……\n龙：糟了，宝盒摔坏了！这里好像就是恶龙岛，只好先走走看了。";
    /** 妖怪挡路 */
    static String npc23QuestDialogue = "妖怪：嘿嘿，又来了一个送死的！这条小青蛇是我的点心，你也留下吧！";
    /** 遇见小青蛇 */
    static String snakeEncounterDialogue = "小青蛇：多谢大侠救命！巨龙神就住在岛的东北边，他最近病得很重，脾气也变得很坏，你千万要小心。";
    /** 病中的巨龙 */
    static String npc25Dialogue = "巨龙：是谁闯进我的洞府？人类，受死吧！";
    /** 小龙女丹 */
    static String dragonGirlDialogue = "丹：住手！别伤害我父亲！我叫丹，是巨龙神的女儿。父亲中了魔咒才会四处为患，抓来的孩子都好好地养在岛上。只有火龙山的\"焰火菖蒲\"才能解他的魔咒。";
    /** 丹送别 */
    static String danFarewellDialogue = "丹：飞天宝盒我已用龙气修好了。火龙山路途遥远，你一定要平安回来，我和父亲在这里等你。";
    /** 宝盒降落 */
    static String flyingBoxRemarkDialogue = "龙：宝盒里的龙气好像用完了，只好先在这里落脚。前面有户人家，去打听一下火龙山怎么走吧。";
    /** 猎户指路 */
    static String npc27QuestDialogue = "猎户：这里就是火龙山。焰火菖蒲由火神看守，从来没人能从他手里拿到。年轻人，你要多加小心！";
    /** 猎户闲谈 */
    static String npc27IdleDialogue = "猎户：火神就在山的东边，打不过的话就快些回来。";
    /** 宝盒丢失 */
    static String lostBoxDialogue = "龙：咦？我的飞天宝盒呢？刚才明明放在这里的……\n忽然，东边升起一团烈火！";
    /** 火神 */
    static String npc28Dialogue = "火神：哪里来的小子，竟敢打焰火菖蒲的主意！";
    /** 火神赠言 */
    static String fireGodGiftDialogue = "火神：好小子，本事不小！焰火菖蒲你就拿去吧。你的宝盒被山风吹到西边去了，快去找找。";
    /** 宝盒卡住 */
    static String stuckBoxDialogue = "龙：找到了！可飞天宝盒卡在山石中间，怎么也拔不出来……这可怎么回恶龙岛呢？";
    /** 蝴蝶飞过 */
    static String butterflyMountainDialogue = "一只彩色的蝴蝶从龙的眼前飞过，翅膀上隐约有个\"丹\"字……\n龙：这是恶龙岛的蝴蝶！难道岛上出事了？";
}
