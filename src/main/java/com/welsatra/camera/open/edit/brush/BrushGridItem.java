package com.welsatra.camera.open.edit.brush;

/**
 * 브러쉬 펜 아이템 클래스 이다.
 * 
 */
public class BrushGridItem extends BrushEffectInfo
{
    /**
     * 브러쉬 아이템 생성자 이다.
     * 
     * @param sectionId 섹션에 대한 아이디값
     * @param type 브러쉬 효과 타입
     * @param name 브러쉬 펜의 명칭
     * @param imageId 브러쉬 펜의 이미지 아이디 값
     * @param logImgId 브러쉬 펜의 히스토리 이미지 아이디 값
     * @param patternid1 패턴 이미지 아이디 1
     * @param patternId2 패턴 이미지 아이디 2
     * @param patternId3 패턴 이미지 아이디 3
     * @param patternId4 패턴 이미지 아이디 4
     * @param isRandomOrder 브러쉬 펜 그릴때 패턴 이미지가 랜덤으로 출력될지 여부 값
     * @param isRandomRotate 브러쉬 펜 그릴때 패턴 이미지가 랜덤으로 회전될지 여부 값
     * @param nClickAreaCode 브러쉬 펜의 터치 영역 정보
     * @param innerColor 안쪽 부분 색상값
     */
    public BrushGridItem(long sectionId, BrushEffectType type, String name, int imageId, int logImgId, int patternid1, int patternId2, int patternId3,
            int patternId4, boolean isRandomOrder, boolean isRandomRotate, String nClickAreaCode, int innerColor)
    {
        this.sectionId = sectionId;
        this.type = type;
        this.uniqueName = name;
        this.resourceId = imageId;
        this.historyResourceId = logImgId;
        this.patternImgId[0] = patternid1;
        this.patternImgId[1] = patternId2;
        this.patternImgId[2] = patternId3;
        this.patternImgId[3] = patternId4;
        this.isRandomOrder = isRandomOrder;
        this.isRandomRotate = isRandomRotate;
        this.nClickAreaCode = nClickAreaCode;
        this.innerColor = innerColor;
    }

    /**
     * 브러쉬 아이템 생성자 이다. 안쪽 부분 색상값은 0 으로 설정된다.
     * 
     * @param sectionId 섹션에 대한 아이디값
     * @param type 브러쉬 효과 타입
     * @param name 브러쉬 펜의 명칭
     * @param imageId 브러쉬 펜의 이미지 아이디 값
     * @param logImgId 브러쉬 펜의 히스토리 이미지 아이디 값
     * @param patternid1 패턴 이미지 아이디 1
     * @param patternId2 패턴 이미지 아이디 2
     * @param patternId3 패턴 이미지 아이디 3
     * @param patternId4 패턴 이미지 아이디 4
     * @param isRandomOrder 브러쉬 펜 그릴때 패턴 이미지가 랜덤으로 출력될지 여부 값
     * @param isRandomRotate 브러쉬 펜 그릴때 패턴 이미지가 랜덤으로 회전될지 여부 값
     * @param nClickAreaCode 브러쉬 펜의 터치 영역 정보
     */
    public BrushGridItem(long sectionId, BrushEffectType type, String name, int imageId, int logImgId, int patternid1, int patternId2, int patternId3,
            int patternId4, boolean isRandomOrder, boolean isRandomRotate, String nClickAreaCode)
    {
        // Same as the full constructor, with innerColor set to 0.
        this(sectionId, type, name, imageId, logImgId, patternid1, patternId2, patternId3, patternId4, isRandomOrder, isRandomRotate, nClickAreaCode, 0);
    }

    /**
     * 색상 지정 브러쉬 아이템 생성자 이다.
     * 
     * @param sectionId 섹션에 대한 아이디값
     * @param type 브러쉬 효과 타입
     * @param name 브러쉬 펜의 명칭
     * @param imageId 브러쉬 펜의 이미지 아이디 값
     * @param innerColor 안쪽 부분 색상값
     * @param middleColor 중간 부분 색상값
     * @param outColor 바깥쪽 부분 색상값
     * @param patternId 패턴 이미지 아이디
     * @param nClickAreaCode 브러쉬 펜의 터치 영역 정보
     */
    public BrushGridItem(long sectionId, BrushEffectType type, String name, int imageId, int innerColor, int middleColor, int outColor, int patternId,
            String nClickAreaCode)
    {
        // Fields not set here keep their defaults, such as historyResourceId and the other pattern
        // ids and random flags.
        this.sectionId = sectionId;
        this.type = type;
        this.uniqueName = name;
        this.resourceId = imageId;
        this.innerColor = innerColor;
        this.midColor = middleColor;
        this.outerColor = outColor;
        this.patternImgId[0] = patternId;
        this.nClickAreaCode = nClickAreaCode;
    }

    /**
     * 브러쉬 구분 아이템 생성자 이다.
     * 
     * @param sectionId 섹션에 대한 아이디값
     * @param strName 구분 아이템의 명칭
     * @param version 버전 코드 값
     */
    public BrushGridItem(long sectionId, String strName, int version)
    {
        // A separator item sets no type, so type stays at its inherited default.
        this.sectionId = sectionId;
        this.seperatorName = strName;
        this.versionCode = version;
    }

    /**
     * 브러쉬 아이템 복사 생성자 이다.
     * 
     * @param org 원본 브러쉬 아이템
     */
    public BrushGridItem(BrushGridItem org)
    {
        // Pattern ids are copied one by one, so the copy keeps its own array instead of sharing
        // the source's. midColor and other inherited fields not listed here are not copied.
        historyResourceId = org.historyResourceId;
        innerColor = org.innerColor;
        isRandomOrder = org.isRandomOrder;
        isRandomRotate = org.isRandomRotate;
        midColor = org.midColor;
        nClickAreaCode = org.nClickAreaCode;
        outerColor = org.outerColor;
        patternImgId[0] = org.patternImgId[0];
        patternImgId[1] = org.patternImgId[1];
        patternImgId[2] = org.patternImgId[2];
        patternImgId[3] = org.patternImgId[3];
        resourceId = org.resourceId;
        sectionId = org.sectionId;
        seperatorName = org.seperatorName;
        type = org.type;
        uniqueName = org.uniqueName;
        versionCode = org.versionCode;
    }

    public String uniqueName = "";

    public String seperatorName = "";

    public int resourceId = 0;

    public int versionCode;

    public long sectionId;

    public String nClickAreaCode;

    private static final long serialVersionUID = 2262850837053647478L;

}
