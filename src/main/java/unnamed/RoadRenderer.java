/*
 * Renders a heightmap terrain view into a RenderBuffer by casting one ray per two-pixel column,
 * drawing terrain from near to far, then sky, then the props standing on visible tiles. configure
 * must run first: it builds the lookup tables for per-column shade offsets, shade level per
 * distance, height scale per distance, row-to-pixel offsets and sprite projection. moveTo then
 * sets the camera position, edge rays, tilt and the visible tile box, releasing tiles that left
 * the box. setClipRange sets each column's row limits, and setStartLimits can replace the start
 * side. render then draws a band of sampleCount columns.
 */
package unnamed;

/**
 * This class renders road scene on the screen.
 */
public class RoadRenderer
{
    /**
     * worldX and worldY are 16.16 fixed point; cellX and cellY drop the fraction, and mapX and
     * mapY further divide by the tile size.
     */
    public int worldX,worldY,cellX,cellY,mapX,mapY,cameraHeight,currentAngle,viewAngle,tiltOffset,tiltAngle,rayStartX,rayStartY,rayEndX,rayEndY,rayStepX,rayStepY,pixelStride,sampleCount,halfSamples,maxScreenX,screenRows,angleOffset,anchorX,horizonY,cameraOffset,farDistance,sampleStep,heightScale;


	private int rowOffsets[];
	/**
	 * Tables filled by configure: sliceIndex maps a distance plus a column's shade offset to a
	 * shade level, and the fog arrays are indexed by that level.
	 */
	public int distanceReciprocal[], sliceShades[], fogColours[], fogWeights[], sliceDistances[];
	public byte sliceIndex[];
	private int rowBase[], distanceScale[];
    public int textureSize,cellShift,fracShift,mapWidth,mapHeight,maskX,maskY,pitchOffset;
    /**
     * The previous box starts empty (min 1 above max 0), so the first updateBounds releases
     * nothing.
     */
    public int minX,minY,maxX,maxY,prevMinX=1,prevMaxX=0,prevMinY=1,prevMaxY=0;
    private short startLimits[],endLimits[];
    public int sliceCount; 
    public RenderBuffer renderTarget;
	public Terrain worldMap;
    public ImageData skyImage;
    
    public boolean fullRedraw;
	public RoadRenderer( Terrain t, ImageData bg)
	{
	    sampleStep=3;
        skyImage=bg;
        worldMap =t;
        textureSize =t.tileSize;
        cellShift =t.logTileSize;
        fracShift=16-cellShift;
        mapWidth =t.width;
        mapHeight=t.height;
        maskX=mapWidth-1;
        maskY=mapHeight-1;
        // -100 lies outside the 0 to 359 range setAngle normalizes to, so the first setAngle
        // always computes the rays; the tilt pair forces the first setTilt too unless both of its
        // arguments are -100.
        currentAngle=-100;
        tiltOffset=-100;
        tiltAngle=-100;
	}
    
	public void configure( RenderBuffer dest, int angleOffset, int anchorX, int horizonY, int sampleStep, int[] sliceDistances, int heightScale, int shadeLevels, int[] fogColours, int[] fogWeights, int shadeProfile, int hudRows )
	{
		this.fogColours = fogColours;
		this.fogWeights = fogWeights;
		pitchOffset = hudRows;
		renderTarget=dest;
		// Frame buffer size
		pixelStride=dest.width;
		// Rows reserved by hudRows are left out of the terrain area.
		screenRows =dest.height-pitchOffset;
		this.angleOffset = angleOffset;
		this.anchorX = anchorX;
		this.horizonY = horizonY;
		this.sampleStep = sampleStep;
		// Slice distances
		this.sliceDistances = sliceDistances;
		// Scaling factor
		this.heightScale = heightScale;
		// How many horizontal points in sky line, this should be even number
		sampleCount=88;
		halfSamples=sampleCount>>1;
		// Sprite x is accepted from -sampleCount up to three times sampleCount, with the view
		// centre at sampleCount.
		maxScreenX=3*sampleCount;
		
		sliceCount=sliceDistances.length;
		// Last distance value - far limit of the screen
		farDistance=sliceDistances[sliceCount-1];
		
		// Shade offset grows from the middle of the screen towards its sides
		sliceShades=new int[ sampleCount];
		int sliceShadesFixed=0;
		int sliceShadesDelFixed=0;
		int sliceShadesDelDelFixed=0;
		// Profiles 0 and 1 build the same curve and profile 2 starts at 10; any other value leaves
		// every offset at 0.
		if(shadeProfile==0)
		{
			sliceShadesFixed=0;
			sliceShadesDelFixed=(farDistance>>1)*(1<<16)/ sampleCount;
			sliceShadesDelDelFixed=sliceShadesDelFixed/halfSamples;
		}
		else if(shadeProfile==1)
		{
			sliceShadesFixed=0;
			sliceShadesDelFixed=(farDistance>>1)*(1<<16)/ sampleCount;
			sliceShadesDelDelFixed=sliceShadesDelFixed/halfSamples;
		}
		else if(shadeProfile==2)
		{
			sliceShadesFixed=10*(1<<16);
			sliceShadesDelFixed=(farDistance>>1)*(10*(1<<13))/ sampleCount;
			sliceShadesDelDelFixed=7*sliceShadesDelFixed/(6*halfSamples);
		}
		if(shadeProfile!=-1)
		{
			int lowerBound=halfSamples-1;
			int upperBound=halfSamples;
			int accumulate=sliceShadesFixed;
			// Fills outward from the two middle entries with a 16.16 accumulator whose step itself
			// grows, so offsets rise towards both edges; with farDistance 176 the step starts at
			// 65536, giving 0 for entries 43 and 44, 1 for 42 and 45, 2 for 41 and 46.
			for(int j=0; j< (halfSamples); j++)
			{
				sliceShades[lowerBound]= (accumulate>>16);
				sliceShades[upperBound]= (accumulate>>16);
				accumulate+=sliceShadesDelFixed;
				sliceShadesDelFixed=sliceShadesDelFixed+sliceShadesDelDelFixed;
				lowerBound--;
				upperBound++;
			}
		}
		
		
		// Twice farDistance long because lookups add a column's shade offset to a distance.
		sliceIndex=new byte[farDistance<<1];
		// Map distance to one of the shade levels
		int delta=sliceDistances[1]/(shadeLevels)+1;
		// Example: sliceDistances[1] 100 and 8 levels give delta 13, so distances 0 to 12 use
		// level 0 and 91 to 99 level 7; from sliceDistances[1] on, the last level is used.
		for(int j=0; j<sliceDistances[1]; j++)
		{
			sliceIndex[j]=(byte)(j/delta);
			if(sliceIndex[j]>=shadeLevels)
				sliceIndex[j]=(byte)(shadeLevels-1);
		}
		byte copySlice=(byte)(shadeLevels-1);
		for(int j=sliceDistances[1]; j<(farDistance<<1); j++)
			sliceIndex[j]=copySlice;
		rowOffsets=new int[sampleCount];
		distanceScale=new int[ farDistance ];
		rowBase=new int[ screenRows ];

        int maxRange=sampleCount<<18; 
		
		int halfScreen = screenRows >> 1;
		int halfScaleFactor = MathTables.tanFixed( anchorX );
		// Height scale per distance falls as 1/j; entry 0 stays 0, and a tanFixed(anchorX) of 0
		// makes this loop throw on division by zero.
		for ( int j=1; j<farDistance; ++j )
		{
			distanceScale[j] = ( ( 109051904 / ( halfScaleFactor*j ) << 6 >> 2 ) * heightScale ) >> 4;
		}
		int screenLimit = screenRows-1;
		// rowBase counts rows from the bottom, so row 0 is the last buffer line and adding
		// pixelStride to a pixel position moves down the screen.
		for (int j=screenRows-1; j>= 0; --j )
			rowBase[ j ] = ( screenLimit - j ) * pixelStride;
		
		distanceReciprocal = new int[ farDistance ];
		int scaleToScreen = MathTables.tanFixed( angleOffset );
		// distanceReciprocal holds (sampleCount<<18)/(tan*j), which renderSprites uses to shrink
		// sideways offsets by 1/distance.
		for ( int j=1; j<farDistance; ++j )
		{
			int heightToScaleFactor = ( maxRange )/( scaleToScreen * j );
			 distanceReciprocal[ j ] = heightToScaleFactor;
		}
		
	}
	
    
	// Set rays starting point
	public void moveTo( int x, int y, int elevation, int angle, int tilt, int cameraOffsetFactor )
	{
		// Also derives cameraOffset, the camera's height above Terrain.minHeight projected at the
		// far distance, which renderFloor uses to place the sky.
		worldX=x; worldY=y;	
		cellX=worldX >> 16;
		cellY=worldY >> 16;
		mapX=cellX >> cellShift;
		mapY=cellY >> cellShift;
		// updateBounds runs before setAngle, so it uses the edge rays left by the previous angle.
		updateBounds();
		cameraHeight=elevation;
		setAngle( angle );
		setTilt( tilt, cameraOffsetFactor );
		// Camera height
		
		cameraOffset = -(elevation + 40 - Terrain.minHeight) * distanceScale[ farDistance-1 ] >> 16;
	}
	private void setAngle( int angle )
	{
		// Normalizes to 0 to 359 so the angle can index the sin and cos tables; -30 becomes 330.
		angle %= 360;
		if(angle < 0) angle += 360;
		
		if(currentAngle == angle )
            return;
 
		currentAngle=angle;
		// Starting side viewAngle 
		viewAngle =currentAngle+angleOffset;
		if(viewAngle >= 360)
		    viewAngle -= 360;
		
		short sin = MathTables.sinTable[ currentAngle ];
		short cos = MathTables.cosTable[ currentAngle ];
		
        int halfScaleFactor = MathTables.tanFixed( angleOffset );
		// Left and right view edge directions: the forward vector minus or plus the sideways
		// vector scaled by tanFixed(angleOffset), shifted left by 6; the step spreads the gap
		// evenly over sampleCount columns.
		rayStartX = ( cos-( sin*halfScaleFactor>>10 ))<<6;
		rayStartY = -(( sin+( cos*halfScaleFactor>>10 ))<<6);
		rayEndX = ( cos+( sin*halfScaleFactor>>10 ))<<6;
		rayEndY = -(( sin-( cos*halfScaleFactor>>10 ))<<6);
		rayStepX = ( rayEndX-rayStartX )/sampleCount;
		rayStepY = ( rayEndY-rayStartY )/sampleCount;
	}

	public void setTilt( int newTilt, int angle )
	{
		if(newTilt == tiltOffset && angle == tiltAngle )
		    return;
		
		tiltOffset=newTilt;
		tiltAngle=angle;
		{
			// Builds a linear roll: the offset starts near +s at the last column and falls by
			// 2s/sampleCount per column to near -s at column 0, over the common base horizonY
			// minus tilt minus pitchOffset. Needs rowOffsets from configure.
			int scaleToScreen = MathTables.tanFixed(tiltAngle);
			int scaleDelta = (( scaleToScreen * sampleCount >> 4));
			scaleToScreen =scaleDelta;
				
				// Difference between sides
				scaleDelta=-(2*scaleDelta/sampleCount);
				int heightToScaleFactor = -tiltOffset+horizonY-pitchOffset;
				for (int j=sampleCount-1; j>= 0; --j )
				{
					// part of height offset
					rowOffsets[j] = ( scaleToScreen >> 8 ) + heightToScaleFactor;
					scaleToScreen += scaleDelta;
				}
		}
	}

	/**
	 * A non-negative revolveDir keeps a reference to the caller's array, so later changes to it
	 * show up in rendering; a negative one stores a mirrored copy. Either way the array needs
	 * sampleCount entries.
	 */
	public void setStartLimits( short limits[], int revolveDir )
	{
		if(revolveDir >=0 )
		    startLimits=limits;
		else
		{
			startLimits=new short[ sampleCount ];
			int j=sampleCount-1;
			for(int i=0; i< sampleCount; i++, j--)
			    startLimits[i]=limits[j];
		}
	}
    public void setClipRange(int left, int right)
    {
        startLimits=new short[ sampleCount ];
        endLimits=new short[ sampleCount ];
        
        if (left < 0) left = 0;
        // Limits are clamped to 0 to screenRows-1 and applied to every column alike.
        if (right >= screenRows) right = screenRows-1;
        
        for(int i=0; i<sampleCount; i++)
        {
            startLimits[i] = (short)left;
            endLimits[i] = (short)right;
        }
    }
    // Renders the floor and then the sprites of the given part.
    public void render( int part ) throws Exception
	{
		renderFloor( part );
		renderSprites( part );
	}
    /* Rendering is done using vertical slices, two pixels wide.  Terrain is
	     * drawn from near to far, the rest of each column is filled with sky.
	     */
	public void renderFloor( int part ) throws Exception
	{
		int[] worldCopy = renderTarget.pixels;
		int[] skyCopy = skyImage.pixels;
		byte[] shadeCopy = renderTarget.depths;
		TerrainTile[] tileCopy = worldMap.tiles;
		byte[] terrainCopy = worldMap.profile;
		Texture textureA = worldMap.origin;
		Texture textureB = worldMap.target;
		int[][] paletteSetA=textureA.palettes;
		int[][] paletteSetB=textureB.palettes;
		
		// Ray positions inside a tile are 16.16 texel offsets, valid while they lie between 0 and
		// fracMask.
		int fracMask = ( textureSize<< 16 )-1;
		
		int firstCol = part*sampleCount;
		int columnSteps = sampleCount;
		int lastCol = firstCol+columnSteps;
		
		byte[] offTile;
		
		// The ray direction for column col is rayStart plus col steps, advanced by one step at the
		// end of each column.
		int rayBaseX = rayStartX + rayStepX*firstCol;
		int rayBaseY = rayStartY + rayStepY*firstCol;
		
		for ( int col=firstCol; col<lastCol; ++col )
		{
			int sliceStart = sampleStep;
			int sliceCurrent = sliceStart;
			
			int rayPosX, rayPosY;
			int tx, ty;
			// Rows count from the bottom: upperBound is the highest row filled so far, and the
			// column stays open up to lowerBound.
			int upperBound = startLimits[ col ];  // Start at horizon
			int lowerBound = endLimits[ col ];  // Bottom limit for floor
			int screenY = rowOffsets[ col ];
			
			// The ray starts sampleStep units out, and its position is the world position plus
			// distance times direction.
			rayPosX = worldX+sliceCurrent*rayBaseX;
			rayPosY = worldY+sliceCurrent*rayBaseY;	
			
			// Tile coordinates
			tx = ((rayPosX>> 16 ) >> cellShift ) & maskX;
			// Masking the tile index with maskX and maskY wraps the ray around the map, which
			// needs power-of-two map sizes.
			ty = ((rayPosY>> 16 ) >> cellShift ) & maskY;
			rayPosX = (rayPosX & fracMask );  // Offset inside the tile
			rayPosY = (rayPosY & fracMask );
			 
			TerrainTile tile_data = tileCopy[ tx+ty*mapWidth ];
			// Tiles are built on demand, and updateBounds releases them once they leave the view.
			if(tile_data == null)
				tile_data = worldMap.buildTile( tx, ty );
			offTile = tile_data.data;
			byte[] offTextureA=textureA.indicesAt(tx, ty);
			byte[] offTextureB=textureB.indicesAt(tx, ty);

			int ptr = ((col-firstCol) << 1 );

			int colour;
			
			int stepSpeed=1;
			int dx, dy, lineHeight, dp;

			dx = rayBaseX;
			dy = rayBaseY;
			int rc = sliceShades[ col ];
			int strideStep;
			for ( int z=0; z<sliceCount; ++z )
			{ 
				// Check change of slices
				int nz = sliceDistances[ z ];
				// Distance advances one unit at a time up to each slice limit, so the walk ends at
				// farDistance.
				while ( sliceCurrent<nz )
				{
					// Handle texture edge
					if ( rayPosX> fracMask || rayPosX< 0 || rayPosY> fracMask || rayPosY< 0 )
					{ 
						if ( rayPosX< 0 )
						{ 
							rayPosX &= fracMask;
							--tx;
						}
						if ( rayPosY< 0 )
						{ 
							rayPosY &= fracMask;
							--ty;
						}
						if ( rayPosX> fracMask )
						{ 
							rayPosX &= fracMask;
							++tx;
						}
						if ( rayPosY> fracMask )
						{ 
							rayPosY &= fracMask;
							++ty;
						}
	
						tx = tx&maskX;
						ty = ty&maskY;
						
						tile_data = tileCopy[ tx+ty*mapWidth ];
						if (tile_data == null)
							tile_data = worldMap.buildTile( tx, ty );
						offTile = tile_data.data;
						offTextureA=textureA.indicesAt(tx, ty);
						offTextureB=textureB.indicesAt(tx, ty);

					}
					// Add shift for specific point on texture
					strideStep = ((rayPosX>>16) ) + ((rayPosY>>16)<<cellShift );
					byte pv = offTile[strideStep];
					// Top row of the terrain: tile height plus the profile value minus the camera
					// height, scaled for this distance and shifted by the column's roll offset.
					dp = ((pv+ terrainCopy[( ty<<cellShift )+((rayPosY)>>16)] - cameraHeight ) * distanceScale[ sliceCurrent ] >> 16 )+screenY;
					// Clip to the bottom limit
					if ( dp > lowerBound)
					    dp = lowerBound;  
					
					lineHeight = dp-upperBound;
					// Only the part rising above rows already drawn is painted, so nearer hills
					// hide farther terrain; height 0 takes its colour from the target texture,
					// others from the origin texture, in the palette of this shade level.
					if(lineHeight > 0 )
					{ 
						// Depth of the drawn pixels
						byte shade = (byte)( sliceCurrent>>1 );
						if(pv == 0)
							colour = paletteSetB[sliceIndex[ sliceCurrent+rc] ][ offTextureB[ strideStep] ];
						else
							colour=paletteSetA[ sliceIndex[ sliceCurrent+rc ]][ offTextureA[strideStep] ];
						upperBound = dp;
						int pixelPos = rowBase[ dp ] + ptr;
						// Fills rows dp down to the old upperBound+1, two pixels wide.
						while ( lineHeight-->0 )
						{
							worldCopy[ pixelPos ] = worldCopy[ pixelPos+1 ] = colour;
							shadeCopy[ pixelPos ] = shadeCopy[ pixelPos+1 ] = shade;
							pixelPos += pixelStride;
						}
					}
					
					sliceCurrent += stepSpeed;
					rayPosX += dx;
					rayPosY += dy;
					
			  	}
			}

			// Fill the rest of the column with sky
			if ( upperBound<lowerBound )
			{ 
				// The sky image is read as rows of 360 pixels, with the column taken from
				// viewAngle minus the column index, wrapped to 0 to 359.
				int columnPos = ( viewAngle-col );
				if ( columnPos < 0 ) columnPos += 360;
				
				// borderX is half the gap between the terrain top and the camera's sky horizon;
				// reading starts that many rows above the bottom of the sky image and moves up one
				// image row per two screen rows.
				int borderX = 1+(( upperBound-( cameraOffset+screenY ))>>1 );
				strideStep = rowBase[ upperBound+1 ] + ptr;
				
				int seek = columnPos+(( skyImage.height-borderX-1 )) * 360;
				while ( seek>= skyCopy.length ) seek -= 360;
				while ( seek>= 0 && upperBound++ < lowerBound )
				{
					worldCopy[ strideStep ] = skyCopy[ seek ];
					worldCopy[ strideStep+1 ] = skyCopy[ seek ];
					strideStep -= pixelStride;
					
					if ( upperBound++ < lowerBound )
					{
						worldCopy[ strideStep ] = skyCopy[ seek ];
						worldCopy[ strideStep+1 ] = skyCopy[ seek ];
						strideStep -= pixelStride;
						seek -= 360;
					}
				}

				// Above the top of the sky image, the column is finished in the colour of the
				// image's top row.
				colour = skyCopy[ columnPos ];
				while ( upperBound++ < lowerBound )
				{
					worldCopy[ strideStep ] = colour;
					worldCopy[ strideStep+1 ] = colour;
					strideStep -= pixelStride;
				}
			}
			
			rayBaseX += rayStepX;
			rayBaseY += rayStepY;
		}
	}
	
	/**
	 * Draws the sprites standing on the visible tiles.
	 * @param part part of the screen being rendered
	 * @throws Exception
	 */
	public void renderSprites( int part ) throws Exception
	{
		// turnX and turnY rotate tile offsets into view space; ry becomes depth after >>10, while
		// rx keeps its scale until projection.
		int turnX = MathTables.cos( 90-currentAngle);
		int turnY = MathTables.sin( 90-currentAngle);
		
		for ( int ty=minY; ty<=maxY; ++ty )
		for ( int tx=minX; tx<=maxX; ++tx )
		{
			int x = tx & worldMap.maxX;
			int y = ty & worldMap.maxY;
			TerrainTile tileA = worldMap.tiles[ x+y*mapWidth ];
			if ( tileA == null )
				continue; 
			int tileN = tileA.kind;
			if ( tileN == 0 )
				 continue;
			Sprite so = worldMap.props[ tileN];
			if ( so == null ) continue;
			// Absolute coordinates
			x = (x<< cellShift )+worldMap.propX[ tileN ];
			y = (y<< cellShift )+worldMap.propY[ tileN ];
			
			int dx = x-cellX;
			int dy = y-cellY;
			// Rotate into view space
			int rx = dx*turnX+dy*turnY;
			// Z
			int ry = -( dy*turnX-dx*turnY ) >> 10;
			// Sprite distance limits
			if ( ry<=5 || ry>=farDistance ) continue;
			// Projection onto display proportional to distance (1/d)
			rx = ( rx* distanceReciprocal[ ry ] >> 18 )+sampleCount;
			// Sprites more than one band width outside the view are skipped; the column used for
			// roll and shade is rx/2 clamped to the band.
			if ( rx < -sampleCount || rx> maxScreenX ) continue;
			int indexX = rx>> 1;
			if(indexX < 0)
			    indexX = 0;
			if(indexX >= sampleCount)
			    indexX = sampleCount - 1;
			// Subtracting from screenRows turns the bottom-based row into a top-based one.
			int screenY = screenRows-(((tileA.propHeight + worldMap.profile[y]- cameraHeight ) * distanceScale[ ry ] >> 16)+rowOffsets[ indexX ]);
			// Choose the size
			int factor = (ry>>1)-4;
			// The size factor is half the depth minus 4 and at least 1: depth 20 gives 6, depth 9
			// gives 1.
			if(factor<=0)
				factor=1;
			// Adding the column's shade offset makes the fog match the terrain shading at that
			// column.
			int shadow = ry+ sliceShades[indexX];
			so.draw( renderTarget, part, rx, screenY, distanceScale[ ry ] >> 8, factor, 
					0, 0, 0, fogColours[ sliceIndex[ shadow ]], fogWeights[ sliceIndex[ shadow ]]);
		}
	}
	
	// Finds which part of the map is being displayed and releases tiles that left the view
	public void updateBounds()
	{
		int fx0,fy0,fx1,fy1;
		// Distant points
		fx0=( worldX+rayStartX*farDistance) >> (16+cellShift );
		fy0=( worldY+rayStartY*farDistance) >> (16+cellShift );
		fx1=( worldX+rayEndX*farDistance) >> (16+cellShift );
		fy1=( worldY+rayEndY*farDistance) >> (16+cellShift );
		// Camera tile - the nearest point
		int nearX = cellX >> cellShift;
		int nearY = cellY >> cellShift;
		// View bound rectangle
		int current;
		minX=current=fx0;
		maxX=fx0;
		if(fx1 < current)
			minX=fx1;
		else 
			maxX=fx1;
		if(nearX<minX)
			minX=nearX;
		if(nearX>maxX)
			maxX=nearX;

		minY=current=fy0;
		maxY=fy0;
		if(fy1 < current)
			minY=fy1;
		else 
			maxY=fy1;
		if(nearY<minY)
			minY=nearY;
		if(nearY>maxY)
			maxY=nearY; 
		// fullRedraw is cleared below, so only the first update after invalidate skips the release
		// loop.
		if(!fullRedraw)
		for(int i=prevMinX; i<=prevMaxX ; i++)
			for(int j=prevMinY; j<=prevMaxY; j++)
				if(i<minX || i>maxX || j<minY || j> maxY)
					worldMap.releaseTile( i & maskX, j & maskY);
		fullRedraw=false;
		prevMinX=minX;
		prevMaxX=maxX;
		prevMinY=minY;
		prevMaxY=maxY;
	}
	// Releases all tiles and skips releasing on the next bounds update
	public void invalidate()
	{
		// Every tile is released here, so the next updateBounds has nothing left to release.
		for(int i=0; i<mapWidth; i++)
			for(int j=0; j<mapHeight; j++)
				worldMap.releaseTile( i, j );
		fullRedraw=true;
	}
}
